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
}
