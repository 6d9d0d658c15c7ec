package com.android.objects;

import java.util.ArrayList;

/** One drawing ("level-label") of a how-to-draw category, with its step pictures. */
public class CategoryInfoClass {
    public String name;
    public String category;
    public String type;
    public Steps steps;

    public static class Steps {
        public String thumb_image;
        public ArrayList<String> images;
    }
}
