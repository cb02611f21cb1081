// Stands in for the CARTO Mobile SDK (com.carto.graphics.Bitmap): wraps the Android bitmap it was made from.
package com.carto.graphics;

public class Bitmap {
    private final android.graphics.Bitmap source;

    public Bitmap(android.graphics.Bitmap source) {
        this.source = source;
    }

    public android.graphics.Bitmap getSource() {
        return source;
    }
}
