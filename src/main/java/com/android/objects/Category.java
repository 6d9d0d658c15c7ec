package com.android.objects;

import java.util.List;

/** One page of tattoo ideas as the server sends it. */
public class Category {
    public int statuscode;
    public String total_count;
    public List<ImageData> imageData;
}
