package com.android.objects;

/** One tattoo picture: from a server page, or a downloaded file found by AppUtils.listImageFiles(). */
public class ImageData {
    public String id;
    public String file;
    public String sdcardPath;
    public long lastModified;
}
