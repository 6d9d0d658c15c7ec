/*
 * Model of one how-to-draw category: its name and sub_dir, which holds a thumbnail and the
 * category's drawings.
 */
package com.android.objects;

import java.util.ArrayList;

/** One how-to-draw category with its drawings. */
public class CategoryAllDatInfoClass {
    public String name;
    public SubDir sub_dir;

    public static class SubDir {
        public String thumb_image;
        public ArrayList<CategoryInfoClass> categoryInfoClasses;
    }
}
