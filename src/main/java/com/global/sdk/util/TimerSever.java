/*
 * Counts how long the app has been running in five-minute ticks and, at configured play-time
 * marks, either opens the access dialog or, when the app is not in the foreground, only sets a
 * Config flag. onCreate schedules the first tick on a Handler, and each handled tick calls
 * updateCount and queues the next one, so the loop lives until onDestroy removes all messages. The
 * tick count is kept in shared preferences under EventInfo.SP_APP_LIVE_TIME rather than in a
 * field. On Android O and later the service also creates a notification channel and runs in the
 * foreground with a notification.
 */
package com.global.sdk.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.base.Config;
import com.global.sdk.base.EventInfo;
import com.global.sdk.ui.dialog.DialogPresenter;
import com.gm88.gmutils.SDKLog;

import java.util.List;

public class TimerSever extends Service {
    public static final String TAG = TimerSever.class.getName();
    /**
     * The channel is created and the foreground notification is built with this same id, so both
     * uses must keep matching.
     */
    public static final String CHANNEL_ID_STRING = "xmj001";
    /**
     * 300000 ms is five minutes; twelve ticks make one hour, which is why updateCount multiplies
     * each play_time entry by 12.
     */
    public static final int TICK_MILLIS = 300000;

    NotificationManager notificationManager;
    private static final int UPDATE_MESSAGE = 1000;

    // 每隔 TICK_MILLIS 毫秒累加一次运行计数并重新排队
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_MESSAGE) {
                updateCount();
                // The next tick is queued even when updateCount has just called stopSelf;
                // onDestroy's removeCallbacksAndMessages(null) is what ends the loop.
                Message m = handler.obtainMessage();
                m.what = UPDATE_MESSAGE;
                handler.sendMessageDelayed(m, TICK_MILLIS);
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) GMSDK.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            //设置NotificationChannel
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_STRING, getResources().getString(R.string.gm_app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            // With no current activity this returns before startForeground and also before the
            // first tick is queued, so the counter never starts for this service instance.
            if (GMSDK.getActivity() == null) {
                return;
            }
            Intent clickIntent = new Intent(GMSDK.getActivity(), NotificationClickReceiver.class); //点击后发送的广播
            //点击跳转
            PendingIntent pi = PendingIntent.getBroadcast(GMSDK.getActivity(), 0, clickIntent, 0);
            //创建Notification
            startForeground(1, new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(GMSDK.getActivity().getResources(), R.drawable.xmj_icon))
                    .setContentTitle(GMSDK.getActivity().getResources().getString(R.string.gm_app_name))
                    .setContentIntent(pi)
                    .build());
        }
        SDKLog.d(TAG, "[TimerSever is onCreat] ....");
        // The first tick is delayed by a full TICK_MILLIS, so the stored count first rises five
        // minutes after creation.
        Message message = handler.obtainMessage();
        message.what = UPDATE_MESSAGE;
        handler.sendMessageDelayed(message, TICK_MILLIS);
    }

    /**
     * Stops the service once GMSDK has no activity; otherwise it adds one to the stored count even
     * when no settings are loaded.
     */
    private void updateCount() {
        if (GMSDK.getActivity() == null) {
            stopSelf();
            return;
        }
        SharedPreferencesUtil.saveInt(EventInfo.SP_APP_LIVE_TIME, SharedPreferencesUtil.getInt(EventInfo.SP_APP_LIVE_TIME, 0) + 1);
        if (Config.getInstance().getSetting() == null)
            return;
        // play_time is a comma-separated list of whole hours, and an empty string means no marks.
        // An entry that is not a plain integer, such as " 3" with a space, makes Integer.parseInt
        // throw.
        if (!Config.getInstance().getSetting().getEvaluation().getPlay_time().equals("")) {
            String[] playTimes = Config.getInstance().getSetting().getEvaluation().getPlay_time().split(",");
            for (int i = 0; i < playTimes.length; i++) {
                // For example, with play_time "1,3" the check matches when the count reaches 12
                // (60 minutes) and 36 (180 minutes). Because it tests equality, each mark fires
                // only on the single tick where the count equals it.
                if (SharedPreferencesUtil.getInt(EventInfo.SP_APP_LIVE_TIME, 0) == Integer.parseInt(playTimes[i]) * 12) {
                    // Out of the foreground, the dialog is not opened; setShouldSHowAccess(true)
                    // only records that it is due.
                    if (isBackground(GMSDK.getActivity())) {
                        Config.getInstance().setShouldSHowAccess(true);
                    } else {
                        DialogPresenter.gotoAccessDialog();
                    }

                }

            }
        }
    }


    /**
     * Looks for the running-process entry whose name equals the package name. It returns true only
     * when that entry is found with an importance other than IMPORTANCE_FOREGROUND. No match, a
     * null process list, or any exception falls through to false, so an unknown state counts as
     * foreground.
     */
    public static boolean isBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(context.getPackageName())) {
                    SDKLog.d(TAG, context.getPackageName() + "此app" +
                            "importace =" + appProcess.importance +
                            ",context.getClass().getName()=" + context.getClass().getName());
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        SDKLog.d(TAG, context.getPackageName() + "处于后台" + appProcess.processName);
                        return true;
                    } else {
                        SDKLog.d(TAG, context.getPackageName() + "处于前台" + appProcess.processName);
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the pending tick would keep firing and rescheduling itself after the
        // service is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // cancelAll removes every notification this app posted through the manager, not just
            // the foreground one with id 1.
            if (notificationManager != null) notificationManager.cancelAll();
            stopForeground(true);
        }
    }
}
