package com.global.sdk.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gm88.gmutils.SDKLog;

import java.util.Map;

/**
 * Long-running work for an FCM data message, scheduled by MyFirebaseMessagingService. Its request
 * carries no input Data (scheduleJob adds none), so the logged payload is empty.
 */
public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The request sets no input Data, so the map is empty and the loop logs nothing.
        Data data = getInputData();
        Map<String, Object> payload = data.getKeyValueMap();
        SDKLog.d(TAG, "Performing long running task in scheduled job, payload size " + payload.size());
        for (Map.Entry<String, Object> entry : payload.entrySet()) {
            SDKLog.d(TAG, entry.getKey() + "=" + entry.getValue());
        }
        // Always reports success, so WorkManager never retries this work.
        return Result.success();
    }
}
