/*
 * Saves the accounts that logged in on this device to a JSON file and finds the newest one. Both
 * public methods are synchronized and read the whole file on each call, with no cache. saveUser
 * removes entries with the same uid, appends the new one, sorts all entries by numeric lastTime
 * and rewrites the file; getLastUser returns the last element. A missing file, unreadable JSON or
 * missing Context ends with an empty list or an unsaved write, logged rather than thrown.
 */
package com.global.sdk.manager;

import android.content.Context;

import com.global.sdk.GMSDK;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the accounts that logged in on this device, as Gson JSON in a file under the app's files
 * directory. One entry per uid, sorted by lastTime, so the newest login is the last one.
 */
public class FileUserInfoManager {
    private static final String TAG = FileUserInfoManager.class.getName();
    private static final String FILE_NAME = "gm_users.json";

    private static volatile FileUserInfoManager mInstance;

    private final Gson gson = new Gson();

    public static FileUserInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (FileUserInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new FileUserInfoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The account of the newest login, or null when none was saved.
     */
    public synchronized User getLastUser() {
        List<User> users = readUsers();
        if (users.isEmpty()) {
            return null;
        }
        // Newest is last because saveUser sorts ascending by lastTime before writing.
        return users.get(users.size() - 1);
    }

    /**
     * Replaces the saved entry with the same uid (or adds one) and writes the file.
     */
    public synchronized void saveUser(User user) {
        List<User> users = readUsers();
        // Walking backwards lets remove(i) drop every duplicate without skipping the entry that
        // moves into the removed slot. Entries with a null uid are never matched.
        for (int i = users.size() - 1; i >= 0; i--) {
            String uid = users.get(i).getUid();
            if (uid != null && uid.equals(user.getUid())) {
                users.remove(i);
            }
        }
        users.add(user);
        // Collections.sort is stable, so on equal times the user appended just now stays after
        // older entries and becomes the last user.
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                // Times compare as numbers, e.g. "abc", "50" and "100" sort as abc (0), 50, 100.
                return Long.compare(toTime(a.getLastTime()), toTime(b.getLastTime()));
            }
        });
        writeUsers(users);
    }

    private List<User> readUsers() {
        File file = getFile();
        List<User> users = null;
        if (file != null && file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                users = gson.fromJson(reader, new TypeToken<List<User>>() {
                }.getType());
            } catch (Exception e) {
                SDKLog.e(TAG, "read users failed", e);
            }
        }
        // A JSON null, a parse error or no file all produce a fresh, modifiable empty list.
        return users == null ? new ArrayList<User>() : users;
    }

    private void writeUsers(List<User> users) {
        File file = getFile();
        if (file == null) {
            SDKLog.e(TAG, "no context, user not saved");
            return;
        }
        // FileOutputStream truncates the file, so every write replaces the whole list.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(users, writer);
        } catch (IOException e) {
            SDKLog.e(TAG, "write users failed", e);
        }
    }

    private static File getFile() {
        // The current activity is preferred, with the Application as fallback; both give the same
        // files directory.
        Context context = GMSDK.getActivity() != null ? GMSDK.getActivity() : GMSDK.getApplication();
        if (context == null) {
            return null;
        }
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private static long toTime(String time) {
        try {
            return Long.parseLong(time);
        } catch (Exception e) {
            // A null or non-numeric time counts as 0, so such entries sort first.
            return 0;
        }
    }
}
