package com.pelvavex.photosuit.api;

/**
 * Path parts of the server addresses. They are opaque tokens the server knows; decode() hands its
 * argument back unchanged.
 */
public class StringDecoder {
    private static final String ACCOUNT_DIR = "yKpO1niQKz6J/";
    private static final String CACHE_PATH = "nU0zqQ99CloB";
    private static final String PLATFORM = "49UF9e2F7Nj0";

    public String getBaseUrl() {
        return getBaseHostPath();
    }

    public static String decode(String s) {
        return s;
    }

    public static String getBaseHostPath() {
        return RequestFactory.currentBaseUrl();
    }

    public static String getPlatformName() {
        return PLATFORM;
    }

    public static String getAccountDirPath() {
        return ACCOUNT_DIR;
    }

    public static String getCachePath() {
        return CACHE_PATH;
    }
}
