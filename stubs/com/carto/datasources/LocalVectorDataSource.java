// Stands in for the CARTO Mobile SDK (com.carto.datasources.LocalVectorDataSource): keeps the elements it is given.
package com.carto.datasources;

import com.carto.projections.Projection;
import com.carto.vectorelements.VectorElement;
import com.carto.vectorelements.VectorElementVector;

public class LocalVectorDataSource extends VectorDataSource {
    private final Projection projection;
    private final VectorElementVector elements = new VectorElementVector();

    public LocalVectorDataSource(Projection projection) {
        this.projection = projection;
    }

    public void add(VectorElement element) {
        elements.add(element);
    }

    public boolean remove(VectorElement element) {
        return elements.remove(element);
    }

    public void clear() {
        elements.clear();
    }

    public VectorElementVector getAll() {
        return elements;
    }

    /** The bounds around all elements; null when there are none. */
    public com.carto.core.MapBounds getDataExtent() {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < elements.size(); i++) {
            com.carto.core.MapBounds b = elements.get(i).getBounds();
            if (b == null) continue;
            minX = Math.min(minX, b.getMin().getX());
            minY = Math.min(minY, b.getMin().getY());
            maxX = Math.max(maxX, b.getMax().getX());
            maxY = Math.max(maxY, b.getMax().getY());
        }
        if (minX > maxX) return null;
        return new com.carto.core.MapBounds(new com.carto.core.MapPos(minX, minY), new com.carto.core.MapPos(maxX, maxY));
    }
}
