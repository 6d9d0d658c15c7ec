/*
 * Top-level catalogue response: a status code and a wrapper whose list holds every how-to-draw
 * category.
 */
package com.android.objects;

import java.util.ArrayList;

/** The server's how-to-draw catalogue: every category. */
public class CategoryAllDataResponceClass {
    public int statuscode;
    public CategoryAllInfoClass categoryAllInfoClass;

    public static class CategoryAllInfoClass {
        public ArrayList<CategoryAllDatInfoClass> categoryAllDatInfoClasses;
    }
}
