// Stands in for the CARTO Mobile SDK (com.carto.ui.MapEventListener): map callbacks, all empty by default.
package com.carto.ui;

public abstract class MapEventListener {
    public void onMapMoved() {
    }

    public void onMapStable() {
    }

    public void onMapIdle() {
    }

    public void onMapClicked(MapClickInfo mapClickInfo) {
    }
}
