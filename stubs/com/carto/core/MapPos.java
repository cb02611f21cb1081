// Stands in for the CARTO Mobile SDK's map position (com.carto.core.MapPos): x is the longitude, y the
// latitude; the native renderer itself is not served.
package com.carto.core;

public class MapPos {
    private final double x;
    private final double y;

    public MapPos() {
        this(0, 0);
    }

    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
