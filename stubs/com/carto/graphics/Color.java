// Stands in for the CARTO Mobile SDK (com.carto.graphics.Color): an ARGB colour.
package com.carto.graphics;

public class Color {
    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    public int getARGB() {
        return argb;
    }
}
