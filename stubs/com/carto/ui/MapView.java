// Stands in for the CARTO Mobile SDK (com.carto.ui.MapView). The native renderer is not served: this is a plain
// Android view that keeps the layers (markers, lines), focus position and zoom it is given.
package com.carto.ui;

import com.carto.core.MapRange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.carto.components.Layers;
import com.carto.components.Options;
import com.carto.core.MapBounds;
import com.carto.core.MapPos;
import com.carto.core.ScreenBounds;

public class MapView extends View {
    private final Options options = new Options();
    private final Layers layers = new Layers();
    private MapPos focusPos = new MapPos();
    private float zoom;
    private float rotation;
    private MapEventListener mapEventListener;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Options getOptions() {
        return options;
    }

    public Layers getLayers() {
        return layers;
    }

    public MapPos getFocusPos() {
        return focusPos;
    }

    /** Moves at once; durationSeconds is not animated. Tells the listener the map moved and is stable. */
    public void setFocusPos(MapPos pos, float durationSeconds) {
        focusPos = pos;
        if (mapEventListener != null) {
            mapEventListener.onMapMoved();
            mapEventListener.onMapStable();
        }
    }

    public float getMapRotation() {
        return rotation;
    }

    /** Turns at once; durationSeconds is not animated. */
    public void setMapRotation(float rotation, float durationSeconds) {
        this.rotation = rotation;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom, float durationSeconds) {
        this.zoom = zoom;
    }

    /** Zooms by delta levels, kept within the options' zoom range. */
    public void zoom(float delta, float durationSeconds) {
        MapRange range = getOptions().getZoomRange();
        setZoom(Math.max(range.getMin(), Math.min(range.getMax(), zoom + delta)), durationSeconds);
    }

    public MapEventListener getMapEventListener() {
        return mapEventListener;
    }

    public void setMapEventListener(MapEventListener listener) {
        this.mapEventListener = listener;
    }

    /** Focuses the centre of the bounds (the stand-in does not compute a zoom from the screen box). */
    public void moveToFitBounds(MapBounds bounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
        if (bounds == null) return;
        setFocusPos(new MapPos((bounds.getMin().getX() + bounds.getMax().getX()) / 2,
                (bounds.getMin().getY() + bounds.getMax().getY()) / 2), durationSeconds);
    }
}
