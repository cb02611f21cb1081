// Stands in for the CARTO Mobile SDK (com.carto.vectorelements.Line): a polyline with a style.
package com.carto.vectorelements;

import com.carto.core.MapPosVector;
import com.carto.geometry.Geometry;
import com.carto.geometry.LineGeometry;
import com.carto.styles.LineStyle;

public class Line extends VectorElement {
    private LineGeometry geometry;
    private LineStyle style;

    public Line(MapPosVector poses, LineStyle style) {
        this.geometry = new LineGeometry(poses);
        this.style = style;
    }

    public MapPosVector getPoses() {
        return geometry.getPoses();
    }

    /**
     * Only replaces the geometry; the CARTO SDK also has the layer redraw the changed line.
     */
    public void setPoses(MapPosVector poses) {
        geometry = new LineGeometry(poses);
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    public LineStyle getStyle() {
        return style;
    }

    public void setStyle(LineStyle style) {
        this.style = style;
    }
}
