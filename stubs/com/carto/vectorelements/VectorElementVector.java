// Stands in for the CARTO Mobile SDK (com.carto.vectorelements.VectorElementVector): a list of map elements.
package com.carto.vectorelements;

import java.util.ArrayList;
import java.util.List;

public class VectorElementVector {
    private final List<VectorElement> items = new ArrayList<>();

    public void add(VectorElement element) {
        items.add(element);
    }

    public boolean remove(VectorElement element) {
        return items.remove(element);
    }

    public void clear() {
        items.clear();
    }

    public long size() {
        return items.size();
    }

    public VectorElement get(int i) {
        return items.get(i);
    }
}
