// Stands in for the CARTO Mobile SDK (com.carto.components.Layers): the map's layers, bottom first.
package com.carto.components;

import com.carto.layers.Layer;
import java.util.ArrayList;
import java.util.List;

public class Layers {
    private final List<Layer> items = new ArrayList<>();

    public void add(Layer layer) {
        items.add(layer);
    }

    public boolean remove(Layer layer) {
        return items.remove(layer);
    }

    public int count() {
        return items.size();
    }

    public Layer get(int i) {
        return items.get(i);
    }
}
