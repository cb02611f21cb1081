// Stands in for the CARTO Mobile SDK (com.carto.styles.LineStyleBuilder).
package com.carto.styles;

import com.carto.graphics.Color;

public class LineStyleBuilder {
    private Color color = new Color(0xFF000000);
    private float width = 1f;
    private LineJoinType lineJoinType = LineJoinType.LINE_JOIN_TYPE_MITER;

    public void setColor(Color color) {
        this.color = color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setLineJoinType(LineJoinType type) {
        this.lineJoinType = type;
    }

    public LineStyle buildStyle() {
        return new LineStyle(color, width, lineJoinType);
    }
}
