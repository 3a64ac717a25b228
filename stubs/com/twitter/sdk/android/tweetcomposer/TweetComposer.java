// Stand-in for Twitter Kit's tweet composer: builds a "stub.twitter.COMPOSE" Intent with the text, url and image as extras.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static final String ACTION_COMPOSE = "stub.twitter.COMPOSE";

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri image;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String t) {
            text = t;
            return this;
        }

        public Builder url(URL u) {
            url = u;
            return this;
        }

        public Builder image(Uri i) {
            image = i;
            return this;
        }

        /** Extras "text", "url", "image" (all strings; absent when not set). */
        public Intent createIntent() {
            Intent intent = new Intent(ACTION_COMPOSE);
            if (text != null) {
                intent.putExtra("text", text);
            }
            if (url != null) {
                intent.putExtra("url", url.toString());
            }
            if (image != null) {
                intent.putExtra("image", image.toString());
            }
            return intent;
        }
    }
}
