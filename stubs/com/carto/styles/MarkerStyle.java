// Stands in for the CARTO Mobile SDK (com.carto.styles.MarkerStyle): a built marker style.
package com.carto.styles;

import com.carto.graphics.Bitmap;

/**
 * In this stub the style holds no anchor point, unlike the SDK's MarkerStyle, which reports one.
 */
public class MarkerStyle {
    private final Bitmap bitmap;
    private final float size;
    private final boolean hideIfOverlapped;

    MarkerStyle(Bitmap bitmap, float size, boolean hideIfOverlapped) {
        this.bitmap = bitmap;
        this.size = size;
        this.hideIfOverlapped = hideIfOverlapped;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getSize() {
        return size;
    }

    public boolean isHideIfOverlapped() {
        return hideIfOverlapped;
    }
}
