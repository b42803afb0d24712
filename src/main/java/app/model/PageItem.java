/*
 * Holds one rendered page: its display name and its bitmap.
 */
package app.model;

import android.graphics.Bitmap;

public class PageItem {
    public String name;
    public Bitmap bitmap;
}
