/*
 * Binds the map zoom controls layout: a LinearLayout root with four ImageViews found by the ids
 * zoom_in, zoom_out, location and extra_button. inflate builds the tree and calls bind, which
 * finds the views in that order and either returns the binding or throws naming the first one not
 * found. This class has only the three-argument inflate.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

/** Binding for view_map_zoom_controls: zoom in/out, my location and an extra button. */
public final class ViewMapZoomControlsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView zoomIn;

  @NonNull
  public final ImageView zoomOut;

  @NonNull
  public final ImageView location;

  @NonNull
  public final ImageView extraButton;

  private ViewMapZoomControlsBinding(@NonNull LinearLayout rootView, @NonNull ImageView zoomIn,
      @NonNull ImageView zoomOut, @NonNull ImageView location, @NonNull ImageView extraButton) {
    this.rootView = rootView;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
    this.location = location;
    this.extraButton = extraButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapZoomControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params from it; addView
    // then attaches it only when asked, and at that point needs a non-null parent.
    View root = inflater.inflate(R.layout.view_map_zoom_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapZoomControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The resource ids are snake_case while the fields are camelCase; the error shows the id,
      // not the field name. If zoom_in is missing, nothing else is searched.
      id = R.id.zoom_in;
      ImageView zoomIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoom_out;
      ImageView zoomOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      id = R.id.location;
      ImageView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.extra_button;
      ImageView extraButton = ViewBindings.findChildViewById(rootView, id);
      if (extraButton == null) {
        break missingId;
      }

      return new ViewMapZoomControlsBinding((LinearLayout) rootView, zoomIn, zoomOut, location,
          extraButton);
    }
    // The error names the resource id last written to id, which is the first view the search did
    // not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
