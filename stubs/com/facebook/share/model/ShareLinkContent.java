// Stand-in for Facebook link share content (quote + content url).
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * toExtras exists only in this stub: it sends the quote and the URL as a string (null when no URL
 * was set) to the share screen.
 */
public class ShareLinkContent extends ShareContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(String quote, Uri contentUrl) {
        this.quote = quote;
        this.contentUrl = contentUrl;
    }

    @Override
    public Bundle toExtras() {
        Bundle b = new Bundle();
        b.putString("quote", quote);
        b.putString("url", contentUrl == null ? null : contentUrl.toString());
        return b;
    }

    public static class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String text) {
            quote = text;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(quote, contentUrl);
        }
    }
}
