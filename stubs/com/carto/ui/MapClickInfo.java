// Stands in for the CARTO Mobile SDK (com.carto.ui.MapClickInfo): where the map was tapped.
package com.carto.ui;

import com.carto.core.MapPos;

public class MapClickInfo {
    private final MapPos clickPos;

    public MapClickInfo(MapPos clickPos) {
        this.clickPos = clickPos;
    }

    public MapPos getClickPos() {
        return clickPos;
    }
}
