// Stand-in for Google Mobile Ads' initialisation status (handed to the listener, never read).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
