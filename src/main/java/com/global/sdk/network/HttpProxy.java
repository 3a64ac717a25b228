/*
 * post and postPlain copy the caller's params into a new map, post also adds the common params
 * without overwriting, and request hands the map to the worker pool. doPost does the blocking
 * connection work and returns the body or throws; handleBody then chooses the callback from the
 * body and hands it to deliver, which posts it to the main looper. The caller's map is never
 * modified, and no state is shared between requests besides the pool and its thread counter.
 */
package com.global.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.global.sdk.base.Config;
import com.global.sdk.listenner.HttpRequestCallback;
import com.global.sdk.manager.GmHttpManager;
import com.global.sdk.util.ConfigManager;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Form POSTs (application/x-www-form-urlencoded, UTF-8) to the SDK server. The work runs on a small
 * thread pool; the callback is called on the main looper:
 * "status" true or absent -> onSuccess(body), then onSuccessObj(parsed) when a class is given;
 * "status" false -> onFail(errortext); I/O error, timeout or non-2xx -> onError(message).
 */
public class HttpProxy {
    private static final String TAG = "HttpProxy";
    /**
     * Used for both connect and read, so a stalled server can hold a worker for about 20 seconds
     * before onError.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * At most three requests run at once; further ones wait in the pool's queue. Daemon threads
     * don't keep the process alive, and the synchronized counter gives unique names gm-http-1,
     * gm-http-2 and so on.
     */
    private static final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "gm-http-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * To the server's base url, with the common params.
     */
    public static void post(Map<String, String> params, Class<?> clazz, HttpRequestCallback callback) {
        post(null, params, clazz, callback);
    }

    /**
     * To an absolute url (the base url when empty), with the common params.
     */
    public static void post(String url, Map<String, String> params, Class<?> clazz, HttpRequestCallback callback) {
        if (url == null || url.isEmpty()) {
            // A null or empty url falls back to the "url" value of the "server" section of the SDK
            // config.
            url = ConfigManager.getInstance().getValue("server", "url");
        }
        // Copying keeps the caller's map unchanged, so common params are never written into it.
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        addCommonParams(all);
        request(url, all, clazz, callback);
    }

    /**
     * A plain form POST to an outside url, without the common params.
     */
    public static void postPlain(String url, Map<String, String> params, Class<?> clazz, HttpRequestCallback callback) {
        // No common params: game_id, uid, token and the rest are not sent to this url.
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        request(url, all, clazz, callback);
    }

    // 公共参数, 不覆盖调用方已经给的值
    private static void addCommonParams(Map<String, String> params) {
        Config config = Config.getInstance();
        User user = config.getmUser();
        // A caller's value is kept: passing uid "5" stops the logged-in uid from being added.
        // Missing config values are sent as empty strings.
        putIfAbsent(params, "game_id", config.getGameId());
        putIfAbsent(params, "device_id", config.getAd());
        // Before login there is no user, so uid and token go out empty instead of being left out.
        putIfAbsent(params, "uid", user == null ? "" : user.getUid());
        putIfAbsent(params, "token", user == null ? "" : user.getToken());
        putIfAbsent(params, "lang", GmHttpManager.getLang());
        putIfAbsent(params, "os", "android");
    }

    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value == null ? "" : value);
        }
    }

    private static void request(final String url, final Map<String, String> params, final Class<?> clazz,
                                final HttpRequestCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = doPost(url, params);
                } catch (Exception e) {
                    SDKLog.e(TAG, "post " + url + " failed", e);
                    // Some exceptions carry no message, such as a timeout with none; their
                    // toString, which starts with the class name, is sent instead of null.
                    final String message = e.getMessage() == null ? e.toString() : e.getMessage();
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(message);
                            }
                        }
                    });
                    // Returning here keeps handleBody from running on a failed request, so onError
                    // is the only callback.
                    return;
                }
                // Still on the worker thread; handleBody posts only the callbacks to the main
                // looper.
                handleBody(body, clazz, callback);
            }
        });
    }

    private static String doPost(String url, Map<String, String> params) throws IOException {
        String form = encode(params);
        SDKLog.d(TAG, "post " + url + " " + form);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] data = form.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count: a two-byte "é" counts
            // as 2.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            // A 404 throws IOException "HTTP 404", which request delivers as onError("HTTP 404");
            // the body of such replies is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return read(in);
            }
        } finally {
            // Runs on success and when an exception leaves the block.
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Pairs follow HashMap iteration order, not the order the caller put them in.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns spaces into "+" and encodes the rest as UTF-8 percent escapes, as
            // the form content type expects.
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Decoding once at the end keeps multibyte characters whole even when they are split
        // across two 4096-byte reads.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Parsing runs here on the worker thread; only the callbacks go to the main looper.
     */
    private static void handleBody(final String body, Class<?> clazz, final HttpRequestCallback callback) {
        SDKLog.d(TAG, "reply " + body);
        // Defaults used when the body is not a JSON object, such as plain text or a JSON array:
        // such replies count as success.
        boolean status = true;
        String errortext = "";
        try {
            JSONObject obj = new JSONObject(body);
            status = obj.optBoolean("status", true);
            errortext = obj.optString("errortext", "");
        } catch (Exception e) {
            // 不是 JSON 对象: 没有 status, 按成功处理
            SDKLog.e(TAG, "reply is not a JSON object");
        }
        // A failed status skips the Gson parse; only onFail runs, with errortext or "" when the
        // reply has none.
        if (!status) {
            final String error = errortext;
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });
            return;
        }
        Object parsed = null;
        if (clazz != null) {
            try {
                // A parse failure is only logged: onSuccess still gets the raw body but
                // onSuccessObj is not called.
                parsed = new Gson().fromJson(body, clazz);
            } catch (Exception e) {
                SDKLog.e(TAG, "parse " + clazz.getName() + " failed", e);
            }
        }
        final Object result = parsed;
        deliver(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                // onSuccess and onSuccessObj run in one main-thread task, in this order.
                callback.onSuccess(body);
                if (result != null) {
                    callback.onSuccessObj(result);
                }
            }
        });
    }

    private static void deliver(Runnable runnable) {
        // Each call makes a new Handler on the main looper; the task runs after what is already
        // queued there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
