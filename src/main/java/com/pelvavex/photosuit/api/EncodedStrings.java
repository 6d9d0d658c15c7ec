package com.pelvavex.photosuit.api;

/** Opaque path tokens of two server requests (settings, pictures). */
public class EncodedStrings {
    public static final byte[] UPDATE_APP_DATA = "j7UtXzPWsVD7".getBytes();
    public static final byte[] thumbnailPath = "mwFR0yr6tFwv".getBytes();
}
