package com.global.sdk.firebase;

import android.net.Uri;
import android.text.TextUtils;

import com.global.sdk.model.ShareBean;
import com.gm88.gmutils.SDKLog;

/**
 * Share links of link_type "dynamiclink". With no Dynamic Links service here the link is built
 * locally: the bean's link with its title, message and photo_url as query parameters.
 */
public class DynamicLinkManager {
    private static final String TAG = DynamicLinkManager.class.getSimpleName();
    private static DynamicLinkManager mInstance;

    private DynamicLinkManager() {
    }

    public static synchronized DynamicLinkManager getInstance() {
        if (mInstance == null) {
            mInstance = new DynamicLinkManager();
        }
        return mInstance;
    }

    /**
     * Answers onSuccess with the built link, or onFailed when the bean has no link.
     */
    public void getShortLink(ShareBean shareBean, ShortLinkCallback callback) {
        // A null bean or empty link fails at once; both outcomes answer the callback synchronously
        // on the caller's thread.
        if (shareBean == null || TextUtils.isEmpty(shareBean.getLink())) {
            callback.onFailed();
            return;
        }
        // Query parameters already in the link are kept and the new ones appended after them.
        Uri.Builder builder = Uri.parse(shareBean.getLink()).buildUpon();
        appendIfPresent(builder, "title", shareBean.getTitle());
        appendIfPresent(builder, "message", shareBean.getMessage());
        appendIfPresent(builder, "photo_url", shareBean.getPhoto_url());
        Uri shortLink = builder.build();
        SDKLog.d(TAG, "share link: " + shortLink);
        callback.onSuccess(shortLink);
    }

    private static void appendIfPresent(Uri.Builder builder, String key, String value) {
        // Null or empty fields add nothing, so a bean with only a link gets that link back
        // unchanged.
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    public interface ShortLinkCallback {
        void onSuccess(Uri shortLink);

        void onFailed();
    }
}
