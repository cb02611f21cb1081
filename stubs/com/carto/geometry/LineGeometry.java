// Stands in for the CARTO Mobile SDK (com.carto.geometry.LineGeometry).
package com.carto.geometry;

import com.carto.core.MapBounds;
import com.carto.core.MapPos;
import com.carto.core.MapPosVector;

public class LineGeometry extends Geometry {
    private final MapPosVector poses;

    public LineGeometry(MapPosVector poses) {
        this.poses = poses;
    }

    public MapPosVector getPoses() {
        return poses;
    }

    @Override
    public MapBounds getBounds() {
        if (poses.size() == 0) return new MapBounds(new MapPos(), new MapPos());
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < poses.size(); i++) {
            MapPos p = poses.get(i);
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
        }
        return new MapBounds(new MapPos(minX, minY), new MapPos(maxX, maxY));
    }
}
