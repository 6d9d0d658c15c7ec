package com.android.objects;

/** One frame file found by AppUtils.listFrameFiles(). */
public class FrameData {
    public String sdcardPath;
    public long lastModified;
}
