// Stands in for the CARTO Mobile SDK (com.carto.geometry.Geometry).
package com.carto.geometry;

import com.carto.core.MapBounds;
import com.carto.core.MapPos;

public abstract class Geometry {
    public abstract MapBounds getBounds();

    public MapPos getCenterPos() {
        MapBounds b = getBounds();
        return new MapPos((b.getMin().getX() + b.getMax().getX()) / 2, (b.getMin().getY() + b.getMax().getY()) / 2);
    }
}
