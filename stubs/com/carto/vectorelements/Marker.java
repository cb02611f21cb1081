// Stands in for the CARTO Mobile SDK (com.carto.vectorelements.Marker): a point with a style and rotation.
package com.carto.vectorelements;

import com.carto.core.MapPos;
import com.carto.geometry.Geometry;
import com.carto.geometry.PointGeometry;
import com.carto.styles.MarkerStyle;

public class Marker extends VectorElement {
    private PointGeometry geometry;
    private MarkerStyle style;
    private float rotation;

    public Marker(MapPos pos, MarkerStyle style) {
        this.geometry = new PointGeometry(pos);
        this.style = style;
    }

    /**
     * Only replaces the geometry; the CARTO SDK also has the layer redraw the moved marker.
     */
    public void setPos(MapPos pos) {
        geometry = new PointGeometry(pos);
    }

    @Override
    public Geometry getGeometry() {
        return geometry;
    }

    public MarkerStyle getStyle() {
        return style;
    }

    public void setStyle(MarkerStyle style) {
        this.style = style;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
