// Stand-in for the AdMob SDK's AdSize (the SDK is not served here; its ads never fill).
package com.google.android.gms.ads;

public enum AdSize {
    BANNER, SMART_BANNER
}
