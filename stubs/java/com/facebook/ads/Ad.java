// Stand-in for the Facebook Audience Network Ad interface (the SDK is not served here; its ads never fill).
package com.facebook.ads;

public interface Ad {
}
