package com.android.objects;

/** One download job: the picture and what to do with the file once it is saved. */
public class MyQueue {
    public ImageData photo;
    public boolean isShare;
    public boolean setAsWallpaper;
}
