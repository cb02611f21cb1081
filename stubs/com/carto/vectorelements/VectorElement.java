// Stands in for the CARTO Mobile SDK (com.carto.vectorelements.VectorElement): visibility, metadata, geometry.
package com.carto.vectorelements;

import com.carto.core.Variant;
import com.carto.geometry.Geometry;
import java.util.HashMap;
import java.util.Map;

public abstract class VectorElement {
    private boolean visible = true;
    private final Map<String, Variant> metaData = new HashMap<>();

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMetaDataElement(String key, Variant value) {
        metaData.put(key, value);
    }

    /**
     * An unset key gives null here; the CARTO SDK gives an empty Variant.
     */
    public Variant getMetaDataElement(String key) {
        return metaData.get(key);
    }

    public abstract Geometry getGeometry();

    public com.carto.core.MapBounds getBounds() {
        return getGeometry().getBounds();
    }
}
