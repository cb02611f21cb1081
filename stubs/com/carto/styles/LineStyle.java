// Stands in for the CARTO Mobile SDK (com.carto.styles.LineStyle): a built line style.
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyle {
    private final Color color;
    private final float width;
    private final LineJoinType lineJoinType;

    LineStyle(Color color, float width, LineJoinType lineJoinType) {
        this.color = color;
        this.width = width;
        this.lineJoinType = lineJoinType;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public LineJoinType getLineJoinType() {
        return lineJoinType;
    }
}
