// Stands in for the CARTO Mobile SDK (com.carto.core.MapPosVector): a list of map positions.
package com.carto.core;

import java.util.ArrayList;
import java.util.List;

public class MapPosVector {
    private final List<MapPos> items = new ArrayList<>();

    public void add(MapPos pos) {
        items.add(pos);
    }

    public long size() {
        return items.size();
    }

    public MapPos get(int i) {
        return items.get(i);
    }
}
