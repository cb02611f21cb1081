// Stands in for the CARTO Mobile SDK (com.carto.core.MapBounds): the box between two map positions.
package com.carto.core;

public class MapBounds {
    private final MapPos min;
    private final MapPos max;

    public MapBounds(MapPos min, MapPos max) {
        this.min = min;
        this.max = max;
    }

    public MapPos getMin() {
        return min;
    }

    public MapPos getMax() {
        return max;
    }

    /** The middle of the bounds. */
    public MapPos getCenter() {
        return new MapPos((getMin().getX() + getMax().getX()) / 2, (getMin().getY() + getMax().getY()) / 2);
    }
}
