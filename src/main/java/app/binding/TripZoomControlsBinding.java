/*
 * Binds the trip screen's map controls layout: a LinearLayout root holding four ImageViews for
 * zoom in, zoom out, my location and close. inflate creates the tree and passes its root to bind.
 * bind fetches the views in that order, and the first one absent ends the lookup and is named in
 * the NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * The trip screen's map zoom and location buttons.
 */
public final class TripZoomControlsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView zoomIn;

  @NonNull
  public final ImageView zoomOut;

  @NonNull
  public final ImageView myLocation;

  @NonNull
  public final ImageView close;

  private TripZoomControlsBinding(@NonNull LinearLayout rootView, @NonNull ImageView zoomIn, @NonNull ImageView zoomOut, @NonNull ImageView myLocation, @NonNull ImageView close) {
    this.rootView = rootView;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
    this.myLocation = myLocation;
    this.close = close;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripZoomControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripZoomControlsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against the parent without attaching still gives the root layout params built from
    // that parent; addView attaches it afterwards.
    View root = inflater.inflate(R.layout.view_trip_zoom_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripZoomControlsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // id is assigned right before each lookup, so after a break it holds the absent view; for
    // example, with zoomOut and close both missing, the message names zoomOut.
    missingId: {
      id = R.id.zoomIn;
      ImageView zoomIn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoomOut;
      ImageView zoomOut = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      id = R.id.myLocation;
      ImageView myLocation = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (myLocation == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      return new TripZoomControlsBinding((LinearLayout) rootView, zoomIn, zoomOut, myLocation, close);
    }
    // getResourceName gives the full name in package:type/entry form, and throws
    // Resources.NotFoundException if the id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
