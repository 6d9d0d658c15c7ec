// Stand-in for the Facebook Audience Network AdSize (the SDK is not served here; its ads never fill).
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50, BANNER_HEIGHT_50, BANNER_HEIGHT_90
}
