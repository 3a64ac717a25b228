/*
 * Runs a customer-support chat over two WebSocket connections. The first socket, opened to the
 * configured chat_url, is only used to learn the address of the chat server; the second socket
 * then logs in, receives a token and carries all text, history and media traffic. Socket callbacks
 * wrap each JSON reply in an android.os.Message for MyHandler, so replies are handled on the main
 * thread, chosen by the server's "type" field. Outgoing rows are added to the shared list as
 * pending at once, then marked sent when the server acknowledges them, or failed when the socket
 * closes. Picked images and videos stay in map as bytes until cases 7 and 9 finish uploading them,
 * in Base64 pieces of at most 1,000,000 bytes behind a length-prefixed JSON header, while
 * MyAdapter draws the list with six row layouts.
 */
package com.global.sdk.landui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.model.OnlineCustomerBean;
import com.global.sdk.network.GMWebSocketClient;
import com.global.sdk.ui.BaseActivity;
import com.global.sdk.util.ConfigManager;
import com.global.sdk.util.ToastUtil;
import com.global.sdk.views.IconFontTextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen: it owns both sockets, the row list that MyAdapter shows, the pending-upload map and
 * the heartbeat timer, and it handles the send, back and attach buttons through onClick.
 */
public class LandOnlineCustomerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;
    private ArrayList<OnlineCustomerBean> list;
    private EditText message_ET;
    private RelativeLayout send_RL;
    private RelativeLayout back_RL;
    private IconFontTextView album_IV;
    private MyAdapter adapter;
    /**
     * Heartbeat timer. It is created in the chat socket's onOpen and cancelled in onClose, onError
     * and onDestroy.
     */
    private Timer mTimer = null;
    /**
     * Chat socket, created in handler case 10 once the server address is known. sendMsg writes
     * only to this socket, so nothing is sent before it exists and is open.
     */
    GMWebSocketClient client;
    /**
     * First socket, opened in onCreate. Its only job is to deliver the chat server's address, and
     * case 10 closes it and sets it to null.
     */
    GMWebSocketClient connectClient;
    /**
     * Built in onCreate on the main thread without a Looper argument, so handleMessage runs on the
     * main thread even when socket threads post to it.
     */
    private Handler mHandler;
    /**
     * Set from a status-200 reply that has a "uid" key, before case 0 is posted, so case 0 can
     * place it in the encrypted login field.
     */
    private String uid;
    /**
     * Session token from the login reply (case 1). It goes into every text, history and upload
     * request.
     */
    private String token;
    /**
     * Oldest message id seen so far, used as the cursor for history requests. Integer.MAX_VALUE
     * means none yet. Cases 2, 7, 9 and 14 lower it with Math.min, and case 5 replaces it with the
     * first id of the returned page.
     */
    private int messageId;
    /**
     * Uploads still in progress. The key is "<md5>.<ext>", the same string sent as "msg" and
     * echoed back by the server, and the value is the byte payload. Entries are removed once the
     * server reports the full length, and a non-empty map makes the back button ask for
     * confirmation.
     */
    private HashMap<String, byte[]> map;
    /**
     * Remembers whether the user chose image or video, so that after the permission prompt
     * onRequestPermissionsResult opens the matching picker.
     */
    private boolean isImage = true;
    /**
     * Becomes true after the first login reply adds the welcome row. Any later type-1 reply, such
     * as one after a reconnect, is then ignored and the welcome row is not added twice.
     */
    private boolean isShowing = false;
    /**
     * Language code sent with login and chat requests. See the locale logic in onCreate.
     */
    private String lang_type;
    /**
     * Event ids of text messages that are sent and waiting for a type-2 acknowledgement. It is
     * replaced with an empty set when the chat socket closes.
     */
    private HashSet<String> eventIdSet;
    private SwipeRefreshLayout refresh_SL;
    /**
     * 服务器rsa公钥
     */
    private final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD2jTEAIcqDmVohP/itrHL8MwFosfmCxsoOL5qAE0kc/4qgaQBzHGw2ez3HHOE27liveXXBRXz2XTSfr5XRLshMrIJzKkIy9A8w/d4mArmpiCEwPkEZxAfbRO4+lviJLzqnT4fohY1tx5UnVC+wp/IFGRGsMudcmbha14jbP5kgdwIDAQAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_online_customer);
        send_RL = (RelativeLayout) findViewById(R.id.online_send_bt_rl);
        message_ET = (EditText) findViewById(R.id.online_send_message_et);
        rv = (RecyclerView) findViewById(R.id.rv);
        refresh_SL = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        // A pull-down gesture asks the server for older messages.
        refresh_SL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        back_RL = (RelativeLayout) findViewById(R.id.gm_online_back);
        album_IV = (IconFontTextView) findViewById(R.id.online_costumer_album_iv);
        send_RL.setOnClickListener(this);
        back_RL.setOnClickListener(this);
        album_IV.setOnClickListener(this);
        // Counts every touch event on the input box, not only taps, so after the first event each
        // touch scrolls to the newest row. It returns false so the EditText still takes focus and
        // opens the keyboard. adapter.getItemCount returns 0 until data is set, so this is
        // harmless before login.
        message_ET.setOnTouchListener(new View.OnTouchListener() {
            int touch_flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_flag++;
                if (touch_flag >= 2) {
                    rv.scrollToPosition(adapter.getItemCount() - 1);
                }
                return false;
            }
        });
        Locale locale;
        // From API 24 the first entry of the user's locale list is used, and older systems fall
        // back to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            //noinspection deprecation
            locale = Locale.getDefault();
        }
        // Macau, Taiwan and Hong Kong map to "tc", and every other locale sends its bare language
        // code. For example zh-TW gives "tc", zh-CN gives "zh" and en-US gives "en".
        if (locale.getCountry().equals("MO") || locale.getCountry().equals("TW") || locale.getCountry().equals("HK")) {
            lang_type = "tc";
        } else {
            lang_type = locale.getLanguage();
        }
        map = new HashMap<>();
        eventIdSet = new HashSet<>();
        list = new ArrayList<>();
        // The adapter is created here but is only attached to rv in handler cases 1, 5 and 14,
        // once there are rows to show.
        adapter = new MyAdapter(LandOnlineCustomerActivity.this);
        mHandler = new MyHandler();
        // Sentinel for "no message id yet". Math.min against it always takes the first real id.
        messageId = Integer.MAX_VALUE;
        // Connecting on a worker thread because connectBlocking waits for the handshake, which
        // would freeze the UI on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                URI uri = URI.create(ConfigManager.getInstance().getValue("server", "chat_url"));
                connectClient = new GMWebSocketClient(uri) {
                    // Every message on this first socket is treated as the address reply. It is
                    // passed unchanged to case 10, which reads its "url" field and opens the chat
                    // socket.
                    @Override
                    public void onMessage(String message) {//接收服务端消息
                        Log.d("测试", "收到2009消息" + message);
                        Message message10 = new Message();
                        message10.what = 10;
                        message10.obj = message;
                        mHandler.sendMessage(message10);
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        super.onClose(code, reason, remote);
                    }

                    @Override
                    public void onError(Exception ex) {
                        super.onError(ex);
                    }

                    @Override
                    public void onOpen(ServerHandshake handshakedata) {
                        super.onOpen(handshakedata);
                    }
                };
                try {
                    // Blocks until the handshake finishes or fails. An interruption is only
                    // logged, and no chat socket is created then.
                    connectClient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("测试", "onDestroy");
        if (client != null) {
            if (client.isOpen()) {
                client.close();
            }
            client = null;
        }
        if (connectClient != null) {
            connectClient.close();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);

    }

    //下拉刷新
    private void refresh() {
        // Waits 1 s on a worker thread, then sends a type-5 history request on the UI thread for
        // 10 messages relative to messageId. The reply is prepended to the list in case 5. The
        // spinner is stopped in both branches, even when the socket is closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("测试", "refresh");
                        if (client != null && client.isOpen()) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("type", "5");
                                json.put("token", token);
                                json.put("limit", "10");
                                // Sends 0 while no message id has been seen (messageId is still
                                // the MAX_VALUE sentinel).
                                json.put("message_id", messageId == Integer.MAX_VALUE ? 0 : messageId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendMsg(json.toString());
                            Log.e("测试", "发送消息" + json.toString());
                        } else {
                            ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.login_failed));
                        }
                        refresh_SL.setRefreshing(false);
                    }
                });

            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == send_RL.getId()) {
            final String inputStr = message_ET.getText().toString();
            // trim() and removing spaces make input that is only whitespace count as empty. For
            // example "   " becomes "" and shows the hint toast. Inner spaces of real text are
            // still sent, because inputStr keeps the raw text.
            if (message_ET.getText().toString().trim().replace(" ", "").isEmpty()) {
                ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint10));
                message_ET.setText("");
                return;

            }
            // A time in whole seconds serves as both the request's event_id and the row's time.
            // This is how case 2 later finds the row and marks it sent.
            final Long timeStamp = System.currentTimeMillis() / 1000;
            //点击即发送消息到web端
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The open check is repeated on the worker thread, because the socket may have
                    // closed since the click.
                    if (client != null && client.isOpen()) {
                        JSONObject json = new JSONObject();
                        JSONObject jmessage = new JSONObject();
                        try {
                            json.put("type", "2");
                            json.put("token", token);
                            json.put("lang_type", lang_type);
                            json.put("event_id", timeStamp);
                            jmessage.put("type", "1");
                            jmessage.put("msg", inputStr);
                            jmessage.put("timestamp", timeStamp);
                            json.put("message", jmessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Registered before sending, so an acknowledgement can never arrive for an
                        // id that is not yet in the set.
                        eventIdSet.add(timeStamp + "");
                        sendMsg(json.toString());
                        Log.e("测试", "发送消息" + json.toString());
                    } else {
                        Log.e("测试", "socket断开");
                        ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.login_failed));
                    }
                }
            }).start();
            // The box is cleared at once. The text lives on in inputStr and in the new row.
            message_ET.setText("");
            //点击即发送消息到adapter
            if (client != null && client.isOpen()) {
                // Right-side text row (view type 2) marked pending (status 1). Case 2 switches it
                // to 0 when the acknowledgement arrives.
                OnlineCustomerBean oc = new OnlineCustomerBean(inputStr, 2, timeStamp + "", "", "", "", 1);
                list.add(oc);
                adapter.notifyDataSetChanged();
                rv.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                // Socket not open: the row goes in with status 2, so the adapter shows its retry
                // icon right away.
                OnlineCustomerBean oc = new OnlineCustomerBean(inputStr, 2, timeStamp + "", "", "", "", 2);
                list.add(oc);
                adapter.notifyDataSetChanged();
                rv.scrollToPosition(adapter.getItemCount() - 1);
            }
        } else if (v.getId() == back_RL.getId()) {
            Log.d("测试", "map.size=" + map.size());
            // Leaving with entries left in map would drop unfinished uploads, so a confirmation
            // dialog is shown first.
            if (map.size() == 0) {
                dofinish();
            } else {
                showExitDialog();
            }
        } else if (v.getId() == album_IV.getId()) {
            // Asks for image (positive button), video (neutral button) or close. isImage is set
            // before the permission request so the picker chosen after the permission prompt
            // matches.
            AlertDialog.Builder builder = new AlertDialog.Builder(LandOnlineCustomerActivity.this);
            builder.setTitle(R.string.gm_online_customer_hint2);
            builder.setPositiveButton(R.string.gm_online_customer_hint3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isImage = true;
                    requestImagePermission();
                }
            });
            builder.setNeutralButton(R.string.gm_online_customer_hint4, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isImage = false;
                    requestVideoPermission();
                }
            });
            builder.setNegativeButton(R.string.gm_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    private void requestImagePermission() {
        // Without read permission it asks for it with request code 1. Otherwise it opens the
        // gallery picker with request code 100, which onActivityResult handles.
        int hasREAD = ContextCompat.checkSelfPermission(GMSDK.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasREAD != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 100);
        }
    }

    private void requestVideoPermission() {
        // Same as requestImagePermission, but it filters the picker to videos and uses request
        // code 101.
        int hasREAD = ContextCompat.checkSelfPermission(GMSDK.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasREAD != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (isImage) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 101);
                }
            } else {
                ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint5));
            }
        }
    }

    /**
     * @description 格式化时间
     */
    private String changeTime(String time) {
        // Empty or null gives an empty label. The pending-upload placeholder text is shown as is,
        // so a row still uploading displays that text instead of a time.
        if (time == null || time.equals("")) {
            return "";
        }
        if (time.equals(GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11))) {
            return GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11);
        }
        // Any other value must be whole seconds since the epoch and is shown as HH:mm in the
        // device's time zone. Integer.parseInt throws on a decimal string, which is why case 5
        // cuts off fractional timestamps.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        int seconds = Integer.parseInt(time);
        // Multiplying by 1000L makes the product a long. In int arithmetic a value such as
        // 2,000,000,000 × 1000 would overflow.
        return sdf.format(new Date(seconds * 1000L));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("测试", "requestCode" + requestCode);
        if (requestCode == 100) {//选择图片
            try {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    // Reads the DATA column of the picked content URI to get a file-system path,
                    // because the bitmap decoding, MD5 and MIME lookups below all work on a path.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = GMSDK.getActivity().getContentResolver().query(uri,proj,null,null,null);
                    int actual_image_column_index = 0;
                    actualimagecursor.moveToFirst();
                    actual_image_column_index=actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String img_uri = actualimagecursor.getString(actual_image_column_index);
                    actualimagecursor.close();


                    Log.d("测试", "img_uri=" + img_uri);
                    // MIME type is guessed from the path's extension, and the extension is then
                    // taken back from that type. For example ".../a.png" gives "image/png" and
                    // then "png".
                    String mimeType = getMimeType(img_uri);
                    String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    File file = new File(img_uri);
                    // The image is decoded and re-encoded as JPEG at quality 100 whatever its
                    // source format. The uploaded bytes are this encoding, not the file on disk.
                    byte[] fileBytes = bitmapToBytes(imgToBitmap(img_uri));
                    // 5 × 1024 × 1024 = 5,242,880 bytes. Above that, the bitmap is compressed at
                    // quality 60, decoded and encoded again at 100, which usually gives a smaller
                    // payload.
                    if (fileBytes.length > 5 * 1024 * 1024) {
                        Log.d("测试", "文件大于5MB");
                        fileBytes = bitmapToBytes(compressImage(imgToBitmap(img_uri)));
                    } else {
                        Log.d("测试", "文件小于5MB");
                    }
                    // The key is the MD5 hex of the original file plus the extension. That same
                    // string is sent as "msg" so the upload replies (cases 7 and 9) can find these
                    // bytes.
                    map.put(getFileMD5(file) + "." + extensionFromMimeType, fileBytes);

                    if (client != null && client.isOpen()) {
                        JSONObject json = new JSONObject();
                        JSONObject jmessage = new JSONObject();
                        try {
                            // Announces the upload: outer type 7 with inner type 2 for an image,
                            // and "len" is the full byte count. The reply tells how much of the
                            // file the server already holds.
                            json.put("type", "7");
                            json.put("token", token);
                            json.put("lang_type", lang_type);
                            jmessage.put("type", "2");
                            jmessage.put("msg", getFileMD5(file) + "." + extensionFromMimeType);
                            jmessage.put("timestamp", System.currentTimeMillis() / 1000);
                            jmessage.put("len", fileBytes.length);
                            json.put("message", jmessage);
                            Log.e("测试", "发送消息" + json.toString());
                            sendMsg(json.toString());
                            // Right-side image row (type 3). Its data holds the byte count as a
                            // string and its time holds the placeholder text. Cases 7 and 9 match
                            // rows on both values to mark the upload done, and status 1 means
                            // pending.
                            OnlineCustomerBean oc = new OnlineCustomerBean(fileBytes.length + "", 3, GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11), "", img_uri, "", 1);
                            list.add(oc);
                            adapter.notifyDataSetChanged();
                            rv.scrollToPosition(adapter.getItemCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Socket closed: the same row goes in with status 2, so its retry icon is
                        // shown. The bytes stay in map for a retry.
                        OnlineCustomerBean oc = new OnlineCustomerBean(fileBytes.length + "", 3, GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11), "", img_uri, "", 2);
                        list.add(oc);
                        adapter.notifyDataSetChanged();
                        rv.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        try {
            if (requestCode == 101) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    // Video paths come from the same "_data" column, because the image and video
                    // DATA constants name one shared MediaStore column.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualvideocursor = GMSDK.getActivity().getContentResolver().query(uri, proj, null, null, null);
                    int video_column_index = 0;
                    actualvideocursor.moveToFirst();
                    video_column_index=actualvideocursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String video_uri = actualvideocursor.getString(video_column_index);
                    actualvideocursor.close();
                    File file = new File(video_uri);
                    // 80 × 1024 × 1024 = 83,886,080 bytes. Larger videos are refused with a toast
                    // before any bytes are read.
                    if (file.length() > 80 * 1024 * 1024) {
                        ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint9));
                        Log.d("测试", "视频过大，请选择其他视频");
                        return;
                    }

                    String mimeType = getMimeType(video_uri);
                    String extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                    Log.d("测试", "video_uri" + video_uri);
                    // Videos are uploaded byte for byte as stored, with no re-encoding, and the
                    // whole file is held in memory.
                    byte[] fileBytes = File2Bytes(file);
                    map.put(getFileMD5(file) + "." + extensionFromMimeType, fileBytes);
                    if (client != null && client.isOpen()) {
                        JSONObject json = new JSONObject();
                        JSONObject jmessage = new JSONObject();
                        try {
                            json.put("type", "7");
                            json.put("token", token);
                            json.put("lang_type", lang_type);
                            // Inner type 3 marks the announced file as a video. The rest of the
                            // request matches the image one.
                            jmessage.put("type", "3");
                            jmessage.put("msg", getFileMD5(file) + "." + extensionFromMimeType);
                            jmessage.put("timestamp", System.currentTimeMillis() / 1000);
                            jmessage.put("len", fileBytes.length);
                            json.put("message", jmessage);
                            Log.e("测试", "发送消息" + json.toString());
                            sendMsg(json.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Right-side video row (type 5). It is pending (1) when the socket is open
                        // and failed (2) when it is closed, and its data is the file's byte count
                        // as a string, for matching later.
                        OnlineCustomerBean oc = new OnlineCustomerBean(File2Bytes(file).length + "", 5, GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11), "", video_uri, "", 1);
                        Log.d("测试", "File2Bytes(file).length=" + File2Bytes(file).length);
                        list.add(oc);
                        adapter.notifyDataSetChanged();
                        rv.scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        OnlineCustomerBean oc = new OnlineCustomerBean(File2Bytes(file).length + "", 5, GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11), "", video_uri, "", 2);
                        list.add(oc);
                        adapter.notifyDataSetChanged();
                        rv.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * 图片路径转Bitmap
     */
    private Bitmap imgToBitmap(String imgPath) {
        // Decodes the whole file at full resolution. It returns null when the file cannot be
        // opened or decoded, and bitmapToBytes then throws, which onActivityResult catches.
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(imgPath)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * bitmap 转 byte[]
     */
    private byte[] bitmapToBytes(Bitmap bitmap) {


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //第二个参数是一个0~100之间的值来控制压缩数量，0意味着更小的尺寸但是质量也越低，100意味着最好的质量但是图片更大
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Lossless settings do not apply: the result is always JPEG data, even for PNG input.
        return baos.toByteArray();
    }


    /**
     * 质量压缩
     */
    public static Bitmap compressImage(Bitmap image) {

        // JPEG quality-60 round trip: the bitmap is encoded into memory and decoded again. The
        // input bitmap is recycled, so callers must not use it afterwards, and the returned bitmap
        // may be null if decoding fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 60, baos);//质量压缩方法，把压缩后的数据存放到baos中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        if (!image.isRecycled()) {
            image.recycle();
        }
        return bitmap;
    }

    public static byte[] File2Bytes(File file) {
        // Reads the whole file into memory through a 1024-byte buffer. It returns null on any
        // IOException.
        int byte_size = 1024;
        byte[] b = new byte[byte_size];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            int length = -1;
            while ((length = fileInputStream.read(b)) != -1) {
                bos.write(b, 0, length);
            }
            fileInputStream.close();
            bos.close();
            b = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            b = null;
        }
        return b;
    }

    public static String getFileMD5(File file) {
        // Streams the file through MD5 in 1024-byte reads. It returns null for a path that is not
        // a regular file, or on any error.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Hex is built from a positive BigInteger, so leading zero nibbles are dropped. A digest
        // that starts with byte 0x0a gives 31 characters instead of 32.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    /**
     * Encrypts str with the Base64 X.509 RSA public key using PKCS#1 v1.5 padding and returns
     * Base64 without line wrapping. Any failure is logged and gives an empty string. PKCS#1
     * padding limits the input to the key size minus 11 bytes.
     */
    public static String encrypt(String str, String publicKey) {
        String outStr = "";
        try {
            //base64编码的公钥
            byte[] decoded = Base64.decode(publicKey.trim(), Base64.NO_WRAP);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            //RSA加密
            byte[] bt = cipher.doFinal(str.getBytes("UTF-8"));
            outStr = new String(Base64.encode(bt, Base64.NO_WRAP));
            Log.d("测试", "收到消息" + outStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        outStr = outStr.replaceAll("(\\r|\\n)", "");
        return outStr;
    }


    /**
     * Main-thread half of the protocol. Socket callbacks post replies here with "what" set to the
     * server's reply type, or 0 for the uid reply and 10 for the address reply, and each case
     * updates state, rows or the socket.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(final android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //连接ws，字符串验证
                    // Builds the type-1 login request. The uid is put in a JSON object and
                    // RSA-encrypted into encrypt_str, and the account, role, device and game
                    // fields are added, with missing values sent as "".
                    JSONObject json = new JSONObject();
                    JSONObject jmessage = new JSONObject();
                    try {
                        // Game name is the host app's label, read through its labelRes string
                        // resource.
                        String gameName = GMSDK.getActivity().getString(GMSDK.getActivity().getApplicationInfo().labelRes);
                        json.put("type", "1");
                        jmessage.put("uid", uid);
                        json.put("encrypt_str", encrypt(jmessage.toString(), publicKey));
                        if (Config.getInstance().getmUser() == null) {
                            json.put("gm_id", "");
                        } else {
                            json.put("gm_id", Config.getInstance().getmUser().getUid() == null ? "" : Config.getInstance().getmUser().getUid());
                        }
                        json.put("role_id", Config.getInstance().getRole_id() == null ? "" : Config.getInstance().getRole_id());
                        json.put("device_id", Config.getInstance().getAd());
                        json.put("game_id", Config.getInstance().getGameId());
                        json.put("username", Config.getInstance().getUser_name() == null ? "" : Config.getInstance().getUser_name());
                        json.put("lang_type", lang_type);
                        json.put("game_name", gameName);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request is sent even if a field above failed, carrying whatever was put
                    // before the failure.
                    sendMsg(json.toString());
                    Log.d("测试", "发送数据" + json.toString());

                    break;
                case 1: //收到连接成功，保存token
                    try {
                        // Only the first login reply is shown. A break inside try leaves the
                        // switch, so nothing else runs.
                        if (isShowing) {
                            break;
                        }
                        JSONObject jsonResult = new JSONObject(msg.obj.toString());
                        // Token for all later requests, read from data.token. A reply without it
                        // throws and is only logged.
                        token = jsonResult.getJSONObject("data").getString("token");
                        String welcome_str = jsonResult.getJSONObject("data").getString("welcome_str");
                        Log.d("测试", "welcome_str=" + welcome_str);
                        OnlineCustomerBean oc = new OnlineCustomerBean(welcome_str, 1, "", "", "", "", 0);
                        list.add(oc);
                        // The adapter and a vertical layout manager are attached only now, once
                        // the welcome row exists.
                        adapter.setData(list);
                        rv.setAdapter(adapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(GMSDK.getActivity(), LinearLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(layoutManager);
                        isShowing = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 2: //发送消息成功
                    try {
                        JSONObject jsonResult = new JSONObject(msg.obj.toString());
                        // event_id echoes the timestamp sent with the text. A row whose time
                        // equals it, for example "1234" for event "1234", gets status 0 and the
                        // current time, and leaves eventIdSet.
                        final int msgId = jsonResult.getJSONObject("data").getInt("message_id");
                        final String eventId = jsonResult.getString("event_id");
                        if (eventIdSet.contains(eventId)) {
                            for (OnlineCustomerBean each : list) {
                                if (each.getTime().equals(eventId)) {
                                    each.setSendingStatus(0);
                                    each.setTime(System.currentTimeMillis() / 1000 + "");
                                    adapter.notifyDataSetChanged();
                                    rv.scrollToPosition(adapter.getItemCount() - 1);
                                    eventIdSet.remove(eventId);
                                    Log.d("测试", "eventIdSet.size=" + eventIdSet.size());
                                }

                            }
                        }
                        // The acknowledged message's id may be older than any seen so far, so it
                        // can lower the history cursor.
                        messageId = Math.min(msgId, messageId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


                case 4: //收到客服发送消息
                    try {
                        JSONObject jsonResult = new JSONObject(msg.obj.toString());
                        // data.type picks the row: 1 is agent text (view 1), 2 is an image whose
                        // path is in msg (view 4), and 3 is a video with a first_img poster (view
                        // 6). Other types add nothing.
                        int type = jsonResult.getJSONObject("data").getInt("type");
                        String names;
                        if (jsonResult.getJSONObject("data").getString("service_name") == null) {
                            names = "";
                        } else {
                            names = jsonResult.getJSONObject("data").getString("service_name");
                        }
                        String message = jsonResult.getJSONObject("data").getString("msg");
                        String time = jsonResult.getJSONObject("data").getString("timestamp");
                        if (type == 1) {

                            OnlineCustomerBean oc = new OnlineCustomerBean(message, 1, time, names, "", "", 0);
                            list.add(oc);
                        } else if (type == 2) {
                            String uploadPath = jsonResult.getJSONObject("data").getString("msg");
                            OnlineCustomerBean oc = new OnlineCustomerBean("", 4, time, names, uploadPath, "", 0);
                            list.add(oc);
                        } else if (type == 3) {
                            String uploadPath = jsonResult.getJSONObject("data").getString("msg");
                            String firstImg = jsonResult.getJSONObject("data").getString("first_img");
                            OnlineCustomerBean oc = new OnlineCustomerBean("", 6, time, names, uploadPath, firstImg, 0);
                            list.add(oc);
                        }
                        rv.scrollToPosition(adapter.getItemCount() - 1);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // History page (type 5). The array is walked from last to first and each item is
                // inserted at index 0, so the page keeps its array order at the top of the list.
                // For example, page [a, b, c] ahead of existing [x] gives [a, b, c, x].
                case 5:
                    try {
                        JSONObject jsonResult5 = new JSONObject(msg.obj.toString());
                        if (jsonResult5.getJSONArray("data").length() == 0) {
                            // An empty page shows a toast. The loop then does nothing, and the
                            // adapter is still re-attached below.
                            ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint1));

                        }
                        for (int i = jsonResult5.getJSONArray("data").length() - 1; i >= 0; i--) {
                            JSONObject json1 = jsonResult5.getJSONArray("data").getJSONObject(i);
                            // The first element's id becomes the cursor for the next pull-down.
                            // This overwrites messageId, unlike the Math.min updates elsewhere.
                            if (i == 0) {
                                messageId = json1.getInt("message_id");
                            }
                            int type5 = json1.getInt("type");
                            if (type5 == 1) {
                                String message5 = json1.getString("message");
                                String time;
                                // Fractional timestamps are cut to their first 10 characters so
                                // changeTime can parse them, for example "1234567890.123" becomes
                                // "1234567890".
                                if (json1.getString("timestamp").contains(".")) {
                                    time = json1.getString("timestamp").substring(0, 10);
                                } else {
                                    time = json1.getString("timestamp");
                                }
                                // send_author "2" gives a left-side row with the service name
                                // (views 1, 4, 6). Anything else gives the user's own right-side
                                // row (views 2, 3, 5), all with status 0.
                                if (json1.getString("send_author").equals("2")) {
                                    String name;
                                    if (json1.getString("service_name") == null) {
                                        name = "";
                                    } else {
                                        name = json1.getString("service_name");
                                    }
                                    OnlineCustomerBean oc = new OnlineCustomerBean(message5, 1, time, name, "", "", 0);
                                    list.add(0, oc);
                                } else {
                                    OnlineCustomerBean oc = new OnlineCustomerBean(message5, 2, time, "", "", "", 0);
                                    list.add(0, oc);
                                }

                            } else if (type5 == 2) {
                                String time;
                                if (json1.getString("timestamp").contains(".")) {
                                    time = json1.getString("timestamp").substring(0, 10);
                                } else {
                                    time = json1.getString("timestamp");
                                }
                                String uploadPath = json1.getString("file_path");
                                if (json1.getString("send_author").equals("2")) {
                                    String name;
                                    if (json1.getString("service_name") == null) {
                                        name = "";
                                    } else {
                                        name = json1.getString("service_name");
                                    }
                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 4, time, name, uploadPath, "", 0);

                                    list.add(0, oc);
                                } else {
                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 3, time, "", uploadPath, "", 0);

                                    list.add(0, oc);
                                }

                            } else if (type5 == 3) {
                                String time;
                                if (json1.getString("timestamp").contains(".")) {
                                    time = json1.getString("timestamp").substring(0, 10);
                                } else {
                                    time = json1.getString("timestamp");
                                }
                                String uploadPath = json1.getString("file_path");
                                String firstImage = json1.getString("first_img");
                                if (json1.getString("send_author").equals("2")) {
                                    String name;
                                    if (json1.getString("service_name") == null) {
                                        name = "";
                                    } else {
                                        name = json1.getString("service_name");
                                    }
                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 6, time, name, uploadPath, firstImage, 0);
                                    list.add(0, oc);
                                } else {
                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 5, time, "", uploadPath, firstImage, 0);
                                    list.add(0, oc);
                                }

                            }
                        }
                        // Re-attaching the adapter and a new layout manager redraws from scratch.
                        // The scroll call asks for the newest row.
                        adapter.setData(list);
                        rv.setAdapter(adapter);
                        rv.scrollToPosition(adapter.getItemCount() - 1);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(GMSDK.getActivity(), LinearLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(layoutManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7: //收到文件上传状态
                    try {
                        // Reply to a type-7 announcement: data.message_id, data.msg (the
                        // "<md5>.<ext>" key) and data.len, the number of bytes the server already
                        // holds. Only the map entry with that key is processed.
                        JSONObject jsonResult = new JSONObject(msg.obj.toString());
                        final int msgId = jsonResult.getJSONObject("data").getInt("message_id");
                        String md5 = jsonResult.getJSONObject("data").getString("msg");
                        StringBuilder packet = new StringBuilder();
                        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
                            String key = entry.getKey();
                            if (key.equals(md5)) {

                                byte[] uploadByte = entry.getValue();

                                // The server already holds the full length, so nothing is
                                // uploaded. Matching rows are marked sent, the entry leaves map,
                                // and return ends handling, which also keeps the loop from going
                                // on over the map after the removal.
                                if (uploadByte.length == jsonResult.getJSONObject("data").getInt("len")) {
                                    for (OnlineCustomerBean each : list) {
                                        // Rows are matched by the placeholder time together with
                                        // their byte count, so two pending uploads of equal size
                                        // are both marked.
                                        if (each.getTime().equals(GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11)) && Integer.parseInt(each.getData()) == uploadByte.length) {
                                            each.setTime((System.currentTimeMillis() / 1000) + "");
                                            each.setSendingStatus(0);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    Log.e("测试", "该消息服务端已有缓存");
                                    messageId = Math.min(messageId, msgId);
                                    map.remove(key);
                                    return;
                                }
                                //服务端尚无完整文件，开始上传
                                try {
                                    // The whole payload is Base64-encoded up front. On
                                    // OutOfMemoryError the upload is dropped with a toast.
                                    // Otherwise the string is reused below as the packet body for
                                    // files of 1,000,000 bytes or fewer.
                                    key = Base64.encodeToString(uploadByte, 0);
                                } catch (OutOfMemoryError e) {
                                    ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint9));
                                    map.remove(key);
                                    e.printStackTrace();
                                    return;
                                }

                                // Header the server needs to place the bytes: the file key as
                                // "md5", type "1", the message id and the total length.
                                json = new JSONObject();
                                json.put("md5", md5);
                                json.put("type", "1");
                                json.put("message_id", msgId);
                                json.put("len", uploadByte.length);
                                Log.e("测试", "json=" + json.toString());

                                // Four-digit decimal length prefix that tells where the JSON
                                // header ends and the Base64 data begins. For example a
                                // 57-character header gives "0057" and a 123-character one gives
                                // "0123".
                                int jsonLen = json.toString().length();
                                if (jsonLen < 10) {
                                    packet.append("000" + jsonLen);
                                } else if (jsonLen > 10 && jsonLen < 100) {
                                    packet.append("00" + jsonLen);
                                } else if (jsonLen >= 100 && jsonLen < 1000) {
                                    packet.append("0" + jsonLen);
                                } else {
                                    packet.append(jsonLen);
                                }
                                packet.append(json.toString());

                                //数据传输
                                if (uploadByte.length > 1000000) {//文件大于1000000
                                    Log.e("测试", "uploadByte.length > 1000000");
                                    Log.e("测试", "base64str.length=" + key.length());
                                    // len 0 means the server has nothing. Only the first 1,000,000
                                    // bytes go out, and return skips the shared send below. Later
                                    // pieces are driven by the type-9 replies in case 9.
                                    if (jsonResult.getJSONObject("data").getInt("len") == 0) {
                                        Log.e("测试", "新文件上传");
                                        byte[] chunk = new byte[1000000];
                                        System.arraycopy(uploadByte, 0, chunk, 0, 1000000);
                                        String encodedChunk = Base64.encodeToString(chunk, 0);
                                        packet.append(encodedChunk);
                                        sendMsg(packet.toString());
                                        return;

                                    } else {    //断点续传
                                        // Resume from the server's len. For a 2,500,000-byte file
                                        // with len 1,000,000, 1,500,000 bytes remain, so bytes
                                        // 1,000,000–1,999,999 are sent. With len 2,000,000 the
                                        // last 500,000 bytes are sent.
                                        if ((uploadByte.length - jsonResult.getJSONObject("data").getInt("len")) > 1000000) {
                                            Log.e("测试", "断点续传剩余长度 > 1000000");
                                            byte[] chunk = new byte[1000000];
                                            System.arraycopy(uploadByte, jsonResult.getJSONObject("data").getInt("len"), chunk, 0, 1000000);
                                            String encodedChunk = Base64.encodeToString(chunk, 0);
                                            packet.append(encodedChunk);
                                        } else {
                                            byte[] chunk = new byte[uploadByte.length - jsonResult.getJSONObject("data").getInt("len")];
                                            System.arraycopy(uploadByte, jsonResult.getJSONObject("data").getInt("len"), chunk, 0, uploadByte.length - jsonResult.getJSONObject("data").getInt("len"));
                                            String encodedChunk = Base64.encodeToString(chunk, 0);
                                            packet.append(encodedChunk);
                                        }
                                    }

                                } else {
                                    // Files of 1,000,000 bytes or fewer go as one packet holding
                                    // the whole Base64 payload, whatever len the server reported.
                                    packet.append(key);
                                }
                                sendMsg(packet.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 9: //断点续传状态
                    try {
                        JSONObject jsonResult = new JSONObject(msg.obj.toString());
                        // data.len is the byte count the server now holds, and data.json is the
                        // header it echoes back, which is reused unchanged as the next packet's
                        // header.
                        int offset = jsonResult.getJSONObject("data").getInt("len");
                        String md5 = jsonResult.getJSONObject("data").getJSONObject("json").getString("md5");
                        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
                            String key = entry.getKey();
                            if (key.equals(md5)) {
                                byte[] uploadByte = entry.getValue();
                                // Offset equal to the file size means the upload is complete. The
                                // cursor is updated, the entry is dropped, the matching rows are
                                // marked sent, and return ends handling.
                                if (offset == uploadByte.length) {
                                    messageId = Math.min(messageId, jsonResult.getJSONObject("data").getInt("message_id"));
                                    Log.e("测试", "文件已上传完毕");
                                    map.remove(key);
                                    for (OnlineCustomerBean each : list) {
                                        if (each.getTime().equals(GMSDK.getActivity().getResources().getString(R.string.gm_online_customer_hint11)) && Integer.parseInt(each.getData()) == uploadByte.length) {
                                            each.setTime((System.currentTimeMillis() / 1000) + "");
                                            each.setSendingStatus(0);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    return;
                                } else {
                                    try {
                                        JSONObject jsonResult2 = new JSONObject(msg.obj.toString());
                                        json = jsonResult2.getJSONObject("data").getJSONObject("json");
                                        StringBuilder packet = new StringBuilder();
                                        int jsonLen = json.toString().length();
                                        // Same four-digit header-length prefix as in case 7.
                                        if (jsonLen < 10) {
                                            packet.append("000" + jsonLen);
                                        } else if (jsonLen > 10 && jsonLen < 100) {
                                            packet.append("00" + jsonLen);
                                        } else if (jsonLen >= 100 && jsonLen < 1000) {
                                            packet.append("0" + jsonLen);
                                        } else {
                                            packet.append(jsonLen);
                                        }
                                        packet.append(json.toString());
                                        //数据传输
                                        if (uploadByte.length > 1000000 + offset) {
                                            byte[] chunk = new byte[1000000];
                                            System.arraycopy(uploadByte, offset, chunk, 0, 1000000);
                                            String encodedChunk = Base64.encodeToString(chunk, 0);
                                            packet.append(encodedChunk);
                                        } else {
                                            byte[] chunk = new byte[uploadByte.length - offset];
                                            System.arraycopy(uploadByte, offset, chunk, 0, uploadByte.length - offset);
                                            String encodedChunk = Base64.encodeToString(chunk, 0);
                                            packet.append(encodedChunk);
                                        }
                                        sendMsg(packet.toString());
                                        Log.e("测试", "发送消息" + packet.toString());
                                    } catch (JSONException e) {
                                        Log.e("测试一", e.getMessage());
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        Log.e("测试二", e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("测试", e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                case 10:
                    try {
                        JSONObject jsonResult = new JSONObject(msg.obj.toString());
                        URI uri = URI.create("ws://" + jsonResult.getString("url"));
                        if (connectClient != null) {
                            if (connectClient.isOpen()) {
                                Log.d("测试", "connectClient主动关闭");
                                connectClient.close();
                            }
                            connectClient = null;
                        }
                        client = new GMWebSocketClient(uri) {
                            @Override
                            public void onMessage(String message) {//接收服务端消息
                                Log.d("测试", "收到消息" + message);
                                try {
                                    JSONObject jsonResult = new JSONObject(message);
                                    final int status = jsonResult.getInt("status");
                                    if (status == 200) {
                                        if (jsonResult.has("uid")) {
                                            // Stored before posting, so that case 0 on the main
                                            // thread reads the new uid.
                                            uid = jsonResult.getString("uid");
                                            android.os.Message message0 = new android.os.Message();
                                            message0.what = 0;
                                            message0.obj = message;
                                            mHandler.sendMessage(message0);
                                        } else if (jsonResult.has("type")) {
                                            if (jsonResult.getString("type").equals("1")) {//收到连接成功
                                                android.os.Message message1 = new android.os.Message();
                                                message1.what = 1;
                                                message1.obj = message;
                                                mHandler.sendMessage(message1);
                                            } else if (jsonResult.getString("type").equals("2")) {//发送消息成功
                                                android.os.Message message2 = new android.os.Message();
                                                message2.what = 2;
                                                message2.obj = message;
                                                mHandler.sendMessage(message2);
                                            } else if (jsonResult.getString("type").equals("4")) {//收到客服发送消息
                                                android.os.Message message4 = new android.os.Message();
                                                message4.what = 4;
                                                message4.obj = message;
                                                mHandler.sendMessage(message4);
                                            } else if (jsonResult.getString("type").equals("5")) {//上拉历史消息
                                                android.os.Message message5 = new android.os.Message();
                                                message5.what = 5;
                                                message5.obj = message;
                                                mHandler.sendMessage(message5);
                                            } else if (jsonResult.getString("type").equals("7")) {//上传文件返回数据,md5校验
                                                android.os.Message message7 = new android.os.Message();
                                                message7.what = 7;
                                                message7.obj = message;
                                                mHandler.sendMessage(message7);
                                            } else if (jsonResult.getString("type").equals("9")) {//断点续传返回数据
                                                android.os.Message message9 = new android.os.Message();
                                                message9.what = 9;
                                                message9.obj = message;
                                                mHandler.sendMessage(message9);
                                            } else if (jsonResult.getString("type").equals("14")) {//收到首批消息数据
                                                android.os.Message message14 = new android.os.Message();
                                                message14.what = 14;
                                                message14.obj = message;
                                                mHandler.sendMessage(message14);
                                            }
                                        }
                                    } else {
                                        Log.e("测试", "连接失败，status= " + status);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onClose(int code, String reason, boolean remote) {
                                super.onClose(code, reason, remote);
                                Log.e("测试", "onClose" + code);
                                if (code != 1000) {
                                    ToastUtil.toast(GMSDK.getActivity(), GMSDK.getActivity().getResources().getString(R.string.login_failed));
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (OnlineCustomerBean each : list) {
                                            if (each.getSendingStatus() == 1) {
                                                each.setSendingStatus(2);
                                                Log.e("测试", "runOnUI");
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                        eventIdSet = new HashSet<>();
                                    }
                                });
                                if (mTimer != null) {
                                    Log.e("测试", "timer关闭");
                                    mTimer.cancel();
                                }
                            }


                            @Override
                            public void onError(Exception ex) {
                                // The heartbeat is cancelled on error as well as on close, so it
                                // never writes to a socket that has failed.
                                Log.e("测试", "onError" + ex);
                                if (mTimer != null) {
                                    Log.e("测试", "timeronError关闭");
                                    mTimer.cancel();
                                }
                                super.onError(ex);
                            }

                            @Override
                            public void onOpen(ServerHandshake handshakedata) {
                                // A new Timer starts on every open and sends an empty text frame
                                // every 5,000 ms, the first 1,000 ms after opening, only while the
                                // socket is open.
                                Log.e("测试", "onOpen");
                                mTimer = new Timer();
                                mTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (client != null && client.isOpen()) {
                                            client.send("");
                                        }
                                    }
                                }, 1000, 5000);
                                super.onOpen(handshakedata);
                            }
                        };
                        // connect() returns at once, and the handshake and all callbacks happen on
                        // the library's own thread, so this is safe on the main thread.
                        client.connect();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // First batch after login (type 14), appended in array order. Each item can lower
                // messageId, and timestamps are used as given. An empty array returns early,
                // leaving the adapter unattached if no welcome row was shown.
                case 14:
                    try {
                        JSONObject jObj = new JSONObject(msg.obj.toString());
                        if (jObj.getJSONArray("data") == null || jObj.getJSONArray("data").length() == 0) {
                            return;
                        }
                        for (int i = 0; i < jObj.getJSONArray("data").length(); i++) {
                            JSONObject json1 = jObj.getJSONArray("data").getJSONObject(i);
                            int type14 = json1.getInt("type");
                            messageId = Math.min(messageId, json1.getInt("message_id"));
                            if (type14 == 1) {
                                String message14 = json1.getString("msg");
                                String timestamp = json1.getString("timestamp");
                                if (json1.getString("send_author").equals("2")) {
                                    String names14;
                                    if (json1.getString("service_name") == null) {
                                        names14 = "";
                                    } else {
                                        names14 = json1.getString("service_name");
                                    }

                                    OnlineCustomerBean oc = new OnlineCustomerBean(message14, 1, timestamp, names14, "", "", 0);
                                    list.add(oc);
                                } else {
                                    OnlineCustomerBean oc = new OnlineCustomerBean(message14, 2, timestamp, "", "", "", 0);
                                    list.add(oc);
                                }

                            } else if (type14 == 2) {
                                String uploadPath14 = json1.getString("file_path");
                                String timestamp = json1.getString("timestamp");
                                if (json1.getString("send_author").equals("2")) {
                                    String names14;
                                    if (json1.getString("service_name") == null) {
                                        names14 = "";
                                    } else {
                                        names14 = json1.getString("service_name");
                                    }

                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 4, timestamp, names14, uploadPath14, "", 0);
                                    list.add(oc);
                                } else {
                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 3, timestamp, "", uploadPath14, "", 0);
                                    list.add(oc);
                                }

                            } else if (type14 == 3) {
                                String uploadPath14 = json1.getString("file_path");
                                String timestamp = json1.getString("timestamp");
                                String firstImage14 = json1.getString("first_img");
                                if (json1.getString("send_author").equals("2")) {
                                    String names14;
                                    if (json1.getString("service_name") == null) {
                                        names14 = "";
                                    } else {
                                        names14 = json1.getString("service_name");
                                    }

                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 6, timestamp, names14, uploadPath14, firstImage14, 0);
                                    list.add(oc);
                                } else {
                                    OnlineCustomerBean oc = new OnlineCustomerBean("", 5, timestamp, "", uploadPath14, firstImage14, 0);
                                    list.add(oc);

                                }
                            }
                        }
                        adapter.setData(list);
                        rv.setAdapter(adapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(GMSDK.getActivity(), LinearLayoutManager.VERTICAL, false);
                        rv.setLayoutManager(layoutManager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Shows the activity's list. Each row's number (1–6) is its view type: odd numbers 1 is left
     * text, 3 right image, 5 right video, and even 2 right text, 4 left image, 6 left video. data
     * is the same ArrayList instance as list, so changes to list appear after a notify call.
     */
    class MyAdapter extends RecyclerView.Adapter {
        private static final int TYPEONE = 1;
        private static final int TYPETWO = 2;
        private static final int TYPETHREE = 3;
        private static final int TYPEFOUR = 4;
        private static final int TYPEFIVE = 5;
        private static final int TYPESIX = 6;
        private Context context;
        private ArrayList<OnlineCustomerBean> data;

        public MyAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<OnlineCustomerBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from the row, so it must be one of the six constants
            // handled in onCreateViewHolder.
            return data.get(position).getNumber();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;
            switch (viewType) {
                case TYPEONE: //引导信息/左侧信息
                    view = LayoutInflater.from(context).inflate(R.layout.gm_online_customer_view_left, parent, false);
                    viewHolder = new OneViewHolder(view);
                    break;
                case TYPETWO: //右侧文本消息
                    view = LayoutInflater.from(context).inflate(R.layout.gm_online_customer_view_right, parent, false);
                    viewHolder = new TwoViewHolder(view);
                    break;
                case TYPETHREE: //右侧图片
                    view = LayoutInflater.from(context).inflate(R.layout.gm_online_customer_view_right_image, parent, false);
                    viewHolder = new ThreeViewHolder(view);
                    break;
                case TYPEFOUR: //左侧图片
                    view = LayoutInflater.from(context).inflate(R.layout.gm_online_customer_view_left_image, parent, false);
                    viewHolder = new FourViewHolder(view);
                    break;
                case TYPEFIVE: //右侧视频
                    view = LayoutInflater.from(context).inflate(R.layout.gm_online_customer_view_right_vedio, parent, false);
                    viewHolder = new FiveViewHolder(view);
                    break;
                case TYPESIX: //左侧视频
                    view = LayoutInflater.from(context).inflate(R.layout.gm_online_customer_view_left_vedio, parent, false);
                    viewHolder = new SixViewHolder(view);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Binds by type. Right-side rows (2, 3, 5) also get a retry icon that is shown for
            // status 2 and hidden for status 0.
            switch (getItemViewType(position)) {
                case TYPEONE:
                    final OneViewHolder oneViewHolder = (OneViewHolder) holder;
                    oneViewHolder.tv1.setText(data.get(position).getData());
                    oneViewHolder.name1.setText(data.get(position).getName());
                    oneViewHolder.time1.setText(changeTime(data.get(position).getTime()));
                    break;
                case TYPETWO:
                    final TwoViewHolder twoViewHolder = (TwoViewHolder) holder;
                    if (data.get(position).getSendingStatus() == 2) {//发送失败显示重发
                        twoViewHolder.failed2.setVisibility(View.VISIBLE);
                    } else if (data.get(position).getSendingStatus() == 0) {//发送成功隐藏重发
                        twoViewHolder.failed2.setVisibility(View.GONE);
                    }
                    twoViewHolder.tv2.setText(data.get(position).getData());
                    twoViewHolder.time2.setText(changeTime(data.get(position).getTime()));
                    // Retry resends the text with the row's time as the event_id, so a later
                    // acknowledgement matches this row in case 2. When the socket is closed it
                    // only asks the existing client to reconnect.
                    twoViewHolder.failed2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("测试", "点击重发");
                            if (client != null && client.isOpen()) {
                                JSONObject json2 = new JSONObject();
                                JSONObject jmessage2 = new JSONObject();
                                try {
                                    json2.put("type", "2");
                                    json2.put("token", token);
                                    json2.put("lang_type", lang_type);
                                    json2.put("event_id", data.get(position).getTime());
                                    jmessage2.put("type", "1");
                                    jmessage2.put("msg", data.get(position).getData());
                                    jmessage2.put("timestamp", data.get(position).getTime());
                                    json2.put("message", jmessage2);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                eventIdSet.add(data.get(position).getTime() + "");
                                sendMsg(json2.toString());
                                Log.e("测试", "发送消息" + json2.toString());
                            } else if (client != null) {
                                client.reconnect();
                            }
                        }
                    });
                    break;
                case TYPETHREE:
                    final ThreeViewHolder threeViewHolder = (ThreeViewHolder) holder;
                    if (data.get(position).getSendingStatus() == 2) {//发送失败显示重发
                        threeViewHolder.failed3.setVisibility(View.VISIBLE);
                    } else if (data.get(position).getSendingStatus() == 0) {//发送成功隐藏重发
                        threeViewHolder.failed3.setVisibility(View.GONE);
                    }
                    final String imageUrl = data.get(position).getUrl();
                    // Server images arrive as http(s) URLs and load through Glide. The user's own
                    // just-picked images are a local path and are decoded directly at full size.
                    if (imageUrl.startsWith("http")) {
                        Glide.with(getApplication()).load(data.get(position).getUrl()).into(threeViewHolder.iv3);

                    } else {
                        Bitmap bm = BitmapFactory.decodeFile(data.get(position).getUrl());
                        threeViewHolder.iv3.setImageBitmap(bm);

                    }
                    threeViewHolder.time3.setText(changeTime(data.get(position).getTime()));
                    // A tap opens LandZoomActivity with the image's URL or path in the "ImageUrl"
                    // extra.
                    threeViewHolder.iv3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getContext().startActivity(new Intent(v.getContext(), LandZoomActivity.class).putExtra("ImageUrl", imageUrl));
                        }
                    });
                    // Retry sends the type-7 announcement again for every map entry whose byte
                    // count equals this row's stored count, and cases 7 and 9 then resume the
                    // upload. When map no longer holds the bytes, nothing is sent.
                    threeViewHolder.failed3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("测试", "点击重发, mapsize =" + map.size());
                            if (client != null && client.isOpen()) {
                                for (Map.Entry<String, byte[]> mp : map.entrySet()) {
                                    byte[] byteData = mp.getValue();
                                    Log.d("测试", "data.get(position).getData()=" + data.get(position).getData());
                                    Log.d("测试", "uploadByte.length=" + byteData.length);
                                    if (Integer.parseInt(data.get(position).getData()) == byteData.length) {
                                        JSONObject json2 = new JSONObject();
                                        JSONObject jmessage2 = new JSONObject();
                                        try {
                                            json2.put("type", "7");
                                            json2.put("token", token);
                                            json2.put("lang_type", lang_type);
                                            jmessage2.put("type", "2");
                                            jmessage2.put("msg", mp.getKey());
                                            jmessage2.put("timestamp", System.currentTimeMillis() / 1000);
                                            jmessage2.put("len", byteData.length);
                                            json2.put("message", jmessage2);
                                            Log.e("测试", "发送消息" + json2.toString());
                                            sendMsg(json2.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                Log.d("测试", "reconnect");
                                if (client != null) {
                                    client.reconnect();
                                }
                            }
                        }
                    });
                    break;
                case TYPEFOUR:
                    final FourViewHolder fourViewHolder = (FourViewHolder) holder;
                    if (data.get(position).getUrl().startsWith("http")) {
                        Glide.with(getApplication()).load(data.get(position).getUrl()).into(fourViewHolder.iv4);
                    } else {
                        Bitmap bm = BitmapFactory.decodeFile(data.get(position).getUrl());
                        fourViewHolder.iv4.setImageBitmap(bm);
                    }
                    fourViewHolder.time4.setText(changeTime(data.get(position).getTime()));
                    fourViewHolder.name4.setText(data.get(position).getName());
                    fourViewHolder.iv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getContext().startActivity(new Intent(v.getContext(), LandZoomActivity.class).putExtra("ImageUrl", data.get(position).getUrl()));
                        }
                    });
                    break;
                case TYPEFIVE:
                    final FiveViewHolder fiveViewHolder = (FiveViewHolder) holder;
                    if (data.get(position).getSendingStatus() == 2) {//发送失败显示重发
                        fiveViewHolder.failed5.setVisibility(View.VISIBLE);
                    } else if (data.get(position).getSendingStatus() == 0) {//发送成功隐藏重发
                        fiveViewHolder.failed5.setVisibility(View.GONE);
                    }
                    fiveViewHolder.time5.setText(changeTime(data.get(position).getTime()));
                    // list and data are the same object here, because setData is always passed
                    // list.
                    final String videoFirstImage = list.get(position).getFirstImage();
                    final String videoPath = list.get(position).getUrl();
                    fiveViewHolder.vp5.setUp(videoPath, "");
                    // These orientation fields are static on Jzvd, so each bind sets them for
                    // every player from the landscape setting in Config.
                    Jzvd.setVideoImageDisplayType(0);
                    if (Config.getInstance().getLandscape()) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    // The video's first_img poster is loaded through Glide into the player's
                    // poster view.
                    Glide.with(context).load(videoFirstImage).into(fiveViewHolder.vp5.posterImageView);
                    fiveViewHolder.failed5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("测试", "点击重发, mapsize =" + map.size());
                            // Same retry as for image rows, except that the inner type is 3 for
                            // video.
                            if (client != null && client.isOpen()) {
                                for (Map.Entry<String, byte[]> mp : map.entrySet()) {
                                    byte[] byteData = mp.getValue();
                                    Log.d("测试", "data.get(position).getData()=" + data.get(position).getData());
                                    Log.d("测试", "uploadByte.length=" + byteData.length);
                                    if (Integer.parseInt(data.get(position).getData()) == byteData.length) {
                                        JSONObject json2 = new JSONObject();
                                        JSONObject jmessage2 = new JSONObject();
                                        try {
                                            json2.put("type", "7");
                                            json2.put("token", token);
                                            json2.put("lang_type", lang_type);
                                            jmessage2.put("type", "3");
                                            jmessage2.put("msg", mp.getKey());
                                            jmessage2.put("timestamp", System.currentTimeMillis() / 1000);
                                            jmessage2.put("len", byteData.length);
                                            json2.put("message", jmessage2);
                                            Log.e("测试", "发送消息" + json2.toString());
                                            sendMsg(json2.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                Log.d("测试", "reconnect");
                                if (client != null) {
                                    client.reconnect();
                                }
                            }
                        }
                    });
                    break;

                case TYPESIX:
                    final SixViewHolder sixViewHolder = (SixViewHolder) holder;
                    sixViewHolder.time6.setText(changeTime(data.get(position).getTime()));
                    sixViewHolder.name6.setText(data.get(position).getName());
                    // Agent video rows have no retry or status handling, only the time, the
                    // service name, the player and the poster.
                    final String videoFirstImage2 = list.get(position).getFirstImage();
                    final String videoPath2 = list.get(position).getUrl();
                    sixViewHolder.vp6.setUp(videoPath2, "");
                    Jzvd.setVideoImageDisplayType(0);
                    if (Config.getInstance().getLandscape()) {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else {
                        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }
                    Glide.with(context).load(videoFirstImage2).into(sixViewHolder.vp6.posterImageView);
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 before setData has been called, so the code that scrolls by item count
            // works before login.
            if (data != null && data.size() > 0) {
                return data.size();
            } else {
                return 0;
            }
        }

        //欢迎信息左侧信息
        class OneViewHolder extends RecyclerView.ViewHolder {
            private TextView tv1;
            private TextView name1;
            private TextView time1;

            public OneViewHolder(View itemView) {
                super(itemView);
                tv1 = itemView.findViewById(R.id.tv);
                name1 = itemView.findViewById(R.id.tv_name);
                time1 = itemView.findViewById(R.id.tv_time);
            }
        }

        //右侧文本消息
        class TwoViewHolder extends RecyclerView.ViewHolder {
            private TextView tv2;
            private TextView time2;
            private IconFontTextView failed2;

            public TwoViewHolder(View itemView) {
                super(itemView);
                tv2 = itemView.findViewById(R.id.tv2);
                time2 = itemView.findViewById(R.id.tv_time2);
                failed2 = itemView.findViewById(R.id.iv_failed2);

            }
        }

        //右侧图片消息
        class ThreeViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv3;
            private TextView time3;
            private IconFontTextView failed3;

            public ThreeViewHolder(View itemView) {
                super(itemView);
                iv3 = itemView.findViewById(R.id.iv3);
                time3 = itemView.findViewById(R.id.tv_time3);
                failed3 = itemView.findViewById(R.id.iv_failed3);

            }
        }


        //左侧图片
        class FourViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv4;
            private TextView time4;
            private TextView name4;


            public FourViewHolder(View itemView) {
                super(itemView);
                iv4 = itemView.findViewById(R.id.iv4);
                time4 = itemView.findViewById(R.id.tv_time4);
                name4 = itemView.findViewById(R.id.tv_name4);
            }
        }

        class FiveViewHolder extends RecyclerView.ViewHolder {//右侧视频
            private JzvdStd vp5;
            private TextView time5;
            private IconFontTextView failed5;

            public FiveViewHolder(View itemView) {
                super(itemView);
                time5 = itemView.findViewById(R.id.tv_time5);
                vp5 = itemView.findViewById(R.id.vp5);
                failed5 = itemView.findViewById(R.id.iv_failed5);
            }
        }

        class SixViewHolder extends RecyclerView.ViewHolder {//左侧视频

            private JzvdStd vp6;
            private TextView name6;
            private TextView time6;

            public SixViewHolder(View itemView) {
                super(itemView);
                time6 = itemView.findViewById(R.id.tv_time6);
                vp6 = itemView.findViewById(R.id.vp6);
                name6 = itemView.findViewById(R.id.tv_name6);
            }
        }

    }

    /**
     * The only path for outgoing frames. If the chat socket is missing or closed, the message is
     * dropped without notice.
     */
    private void sendMsg(final String message) {
        if (client != null && client.isOpen()) {
            client.send(message);
        }
    }

    private void showExitDialog() {
        // Asks whether to leave while uploads are still in map. The positive button calls
        // dofinish, and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(LandOnlineCustomerActivity.this);
        builder.setTitle(R.string.gm_online_customer_hint7);
        builder.setPositiveButton(R.string.gm_exit_button1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dofinish();
            }
        });
        builder.setNegativeButton(R.string.gm_login_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
    }


    /**
     * Maps a path's extension to a MIME type, for example "a/b.mp4" to "video/mp4". It returns
     * null when there is no extension or it is not known.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
