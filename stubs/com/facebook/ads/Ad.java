// Stand-in for Facebook Audience Network's common ad interface.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
