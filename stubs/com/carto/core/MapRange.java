// Stands in for the CARTO Mobile SDK (com.carto.core.MapRange): a closed range of values, e.g. the zoom range.
package com.carto.core;

public class MapRange {
    private final float min;
    private final float max;

    public MapRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
