/*
 * Opens this app's store details page by package name, and falls back to the Play Store web page
 * when no app handles the store URI. The context is the SDK's current activity, else the
 * application. With neither, it returns and does nothing. A context that is not an activity needs
 * FLAG_ACTIVITY_NEW_TASK to start an activity. If no app handles the web page either, the
 * exception is printed and swallowed.
 */
package com.global.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.global.sdk.GMSDK;

public class UrlUtils {

    /**
     * 打开本应用的商店详情页, 没有商店应用时用网页打开
     */
    public static void launchAppDetail() {
        Context context = GMSDK.getActivity();
        if (context == null) {
            context = GMSDK.getApplication();
        }
        if (context == null) {
            return;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
