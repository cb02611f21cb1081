// Stands in for the CARTO Mobile SDK (com.carto.layers.Layer).
package com.carto.layers;

public abstract class Layer {
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Releases the layer's native resources; the stand-in holds none. */
    public void delete() {
    }
}
