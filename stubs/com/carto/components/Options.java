// Stands in for the CARTO Mobile SDK (com.carto.components.Options): the map's projection and focus offset.
package com.carto.components;

import com.carto.core.MapRange;
import com.carto.core.ScreenPos;
import com.carto.projections.Projection;

public class Options {
    private final Projection baseProjection = new Projection();
    private ScreenPos focusPointOffset = new ScreenPos(0f, 0f);
    private MapRange zoomRange = new MapRange(0f, 24f);

    public MapRange getZoomRange() {
        return zoomRange;
    }

    public void setZoomRange(MapRange range) {
        zoomRange = range;
    }

    public Projection getBaseProjection() {
        return baseProjection;
    }

    public ScreenPos getFocusPointOffset() {
        return focusPointOffset;
    }

    public void setFocusPointOffset(ScreenPos offset) {
        focusPointOffset = offset;
    }
}
