// Stand-in for the Facebook share-content supertype (link or photo content).
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    /** The content as Intent extras for the share screen. */
    public abstract Bundle toExtras();
}
