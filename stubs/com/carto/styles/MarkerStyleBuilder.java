// Stands in for the CARTO Mobile SDK (com.carto.styles.MarkerStyleBuilder).
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyleBuilder {
    private Bitmap bitmap;
    private float size = 20f;
    private boolean hideIfOverlapped;
    private float anchorX;
    private float anchorY = -1f;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setHideIfOverlapped(boolean hide) {
        this.hideIfOverlapped = hide;
    }

    public void setAnchorPoint(float x, float y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * The anchor point set above is dropped here, unlike the SDK, which builds it into the style.
     */
    public MarkerStyle buildStyle() {
        return new MarkerStyle(bitmap, size, hideIfOverlapped);
    }
}
