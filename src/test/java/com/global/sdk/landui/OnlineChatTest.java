/*
 * Exercises the SDK's online-chat activity against ChatServer. Each test logs in as a guest, opens
 * the chat through GMSDK.showOnlineCustomer, and waits for the welcome row plus up to ten earlier
 * messages before acting. Rows are read by creating and binding a fresh view holder from the
 * RecyclerView's adapter, so checks see the adapter's current data even for rows not laid out on
 * screen. The tests cover three cases: a text round trip with history on reopening, a send that
 * fails while disconnected and is retried after reconnecting, and an image pick that is uploaded
 * and opens zoomed. The image case uses a small content provider that hands back the file path.
 */
package com.global.sdk.landui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import bridgeClass.GumeProxy;
import gameserver.ChatServer;
import main.Play;

/** Customer service, online chat: GMSDK.showOnlineCustomer against the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChatTest {

    @Test
    public void chatSendsTextShowsTheReplyAndLoadsHistoryOnReturn() {
        // The controller is kept rather than just the activity, so the first screen can be paused,
        // stopped and destroyed before reopening.
        ActivityController<LandOnlineCustomerActivity> first = openChat("chat-login-1");
        LandOnlineCustomerActivity chat = first.get();
        // Row 0 is the welcome message.
        assertTrue(rowText(chat, 0, R.id.tv).contains("welcome"));
        EditText field = chat.findViewById(R.id.online_send_message_et);
        // A concurrent set, since the watcher records whichever thread changes the field, and that
        // may not be the test thread.
        Set<Thread> writers = ConcurrentHashMap.newKeySet(); // the threads that change the field
        field.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { writers.add(Thread.currentThread()); }
        });
        send(chat, "where is my order 1?");
        RecyclerView rv = chat.findViewById(R.id.rv);
        // The last row is the reply quoting the sent text; the row before it holds the user's own
        // message in tv2.
        Play.await(() -> rowText(chat, rv.getAdapter().getItemCount() - 1, R.id.tv).contains("\"where is my order 1?\" about your payment"));
        assertEquals("where is my order 1?", rowText(chat, rv.getAdapter().getItemCount() - 2, R.id.tv2));
        // After sending, the field is cleared, and every change to it, the test's setText and the
        // clearing, happened on the test thread alone.
        assertEquals("", field.getText().toString());
        assertEquals(Collections.singleton(Thread.currentThread()), writers);

        // Destroying the first screen means the rows on the reopened screen must come from history
        // loaded on return, not from the old adapter.
        first.pause().stop().destroy();
        GMSDK.showOnlineCustomer();
        LandOnlineCustomerActivity again = Robolectric.buildActivity(LandOnlineCustomerActivity.class, Play.nextStarted()).setup().get();
        RecyclerView rv2 = again.findViewById(R.id.rv);
        // At least three rows are needed: the welcome, the sent message and the reply, with the
        // reply last.
        Play.await(() -> rv2.getAdapter() != null && rv2.getAdapter().getItemCount() >= 3
                && rowText(again, rv2.getAdapter().getItemCount() - 1, R.id.tv).contains("where is my order 1?"));
        assertEquals("where is my order 1?", rowText(again, rv2.getAdapter().getItemCount() - 2, R.id.tv2));
    }

    @Test
    public void sendWhileDisconnectedIsMarkedFailedAndTheRetryReconnectsAndSends() throws Exception {
        LandOnlineCustomerActivity chat = openChat("chat-login-2").get();
        // closeBlocking returns only once the socket is closed, so the send below happens while
        // disconnected.
        chat.client.closeBlocking();
        send(chat, "are you there 2?");
        RecyclerView rv = chat.findViewById(R.id.rv);
        // The just-added message is the last row, and it keeps this index through the retry.
        int row = rv.getAdapter().getItemCount() - 1;
        assertEquals("are you there 2?", rowText(chat, row, R.id.tv2));
        assertEquals(View.VISIBLE, row(chat, row).findViewById(R.id.iv_failed2).getVisibility());

        // The first tap on the failed icon reconnects; once the client is open, the second tap
        // sends the message again.
        row(chat, row).findViewById(R.id.iv_failed2).performClick();
        Play.await(() -> chat.client.isOpen());
        row(chat, row).findViewById(R.id.iv_failed2).performClick();
        // ChatServer keys a guest's messages by "gm:" followed by the uid.
        String user = "gm:" + Config.getInstance().getmUser().getUid();
        // The failed icon is hidden once the resend succeeds.
        Play.await(() -> row(chat, row).findViewById(R.id.iv_failed2).getVisibility() == View.GONE);
        assertTrue(ChatServer.current().getMessages(user).stream().anyMatch(m -> m.msg.equals("are you there 2?")));
    }

    @Test
    public void imageIsUploadedAndOpensZoomedOnATap() throws Exception {
        LandOnlineCustomerActivity chat = openChat("chat-login-3").get();
        // The storage permission is granted up front so the album button goes on to its picker
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File image = File.createTempFile("shot", ".png");
        image.deleteOnExit();
        // A real PNG from the resources is copied so the image can be decoded when shown and
        // zoomed.
        Files.copy(Paths.get("src/main/res/drawable/gm_vip_cafe.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The path must be set before the provider is registered, and the authority must match the
        // URI delivered as the pick result below.
        ImageProvider.path = image.getPath();
        Robolectric.setupContentProvider(ImageProvider.class, "chat.test.images");

        chat.findViewById(R.id.online_costumer_album_iv).performClick();
        // The positive button picks an image, which the loop below matches by request code 100.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One pass of Play.await with a condition that already holds, run before the started
        // activities are read.
        Play.await(() -> true);
        ShadowActivity.IntentForResult pick;
        do { // the list also holds the plain starts (request code -1)
            pick = shadowOf(chat).getNextStartedActivityForResult();
        } while (pick.requestCode != 100);
        // The result URI points at ImageProvider, whose query returns the copied file's path in
        // _data.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://chat.test.images/1")));
        RecyclerView rv = chat.findViewById(R.id.rv);
        // row is the image message just added; the server's reply is expected right after it.
        int row = rv.getAdapter().getItemCount() - 1;
        Play.await(() -> rv.getAdapter().getItemCount() > row + 1
                && rowText(chat, row + 1, R.id.tv).contains("We received your image"));
        // The reply's fifth word (index 4) is taken as the upload's name, because "We received
        // your image" fills indexes 0 to 3.
        String name = rowText(chat, row + 1, R.id.tv).split(" ")[4];
        assertTrue(ChatServer.current().getUpload(name).length > 0);

        // Tapping the image opens the zoom screen with the local file path as its ImageUrl extra.
        row(chat, row).findViewById(R.id.iv3).performClick();
        Intent zoom = Play.nextStarted();
        assertEquals(image.getPath(), zoom.getStringExtra("ImageUrl"));
        Activity zoomed = Robolectric.buildActivity(LandZoomActivity.class, zoom).setup().get();
        assertNotNull(((ImageView) zoomed.findViewById(R.id.gm_zoom_iv)).getDrawable());

        chat.findViewById(R.id.online_costumer_album_iv).performClick(); // a video is picked from the videos
        // The neutral button picks a video; its request uses code 101 and points at the external
        // video collection.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Play.await(() -> true);
        do {
            pick = shadowOf(chat).getNextStartedActivityForResult();
        } while (pick.requestCode != 101);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
    }

    /** Serves one image row with the file path in MediaStore's _data column, as the gallery does. */
    public static class ImageProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; tests set the path
         * before calling setupContentProvider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has one _data column and one row, whatever projection, selection or URI
            // is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported here: insert returns null, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the game, logs in as a guest, opens the chat and waits for its welcome and the guest's earlier messages. */
    private static ActivityController<LandOnlineCustomerActivity> openChat(String callId) {
        Play.startGame();
        GumeProxy.QuickLogin(callId, "{}");
        Play.answer(callId);
        GMSDK.showOnlineCustomer();
        ActivityController<LandOnlineCustomerActivity> chat = Robolectric.buildActivity(LandOnlineCustomerActivity.class, Play.nextStarted()).setup();
        RecyclerView rv = chat.get().findViewById(R.id.rv);
        String user = "gm:" + Config.getInstance().getmUser().getUid();
        // Up to ten earlier messages are expected on top of the welcome. With 3 stored, the wait
        // needs 4 rows; with 25 stored, it needs 11.
        int earlier = Math.min(10, ChatServer.current().getMessages(user).size());
        // The adapter may not be set yet when setup returns, hence the null check before counting.
        Play.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 1 + earlier);
        return chat;
    }

    private static void send(LandOnlineCustomerActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.online_send_message_et)).setText(text);
        chat.findViewById(R.id.online_send_bt_rl).performClick();
        // One pass of Play.await with a condition that already holds, run after the send click
        // before the caller reads the rows.
        Play.await(() -> true);
    }

    /** The row at an adapter position, as the chat's adapter binds it now. */
    @SuppressWarnings("unchecked")
    private static View row(LandOnlineCustomerActivity chat, int position) {
        RecyclerView rv = chat.findViewById(R.id.rv);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // A new holder of the position's view type is created and bound, instead of taking an
        // attached child that may not exist for an off-screen row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String rowText(LandOnlineCustomerActivity chat, int position, int id) {
        TextView text = row(chat, position).findViewById(id);
        // A row type without this view yields an empty string instead of failing, so callers can
        // probe tv or tv2 on any row.
        return text == null ? "" : text.getText().toString();
    }
}
