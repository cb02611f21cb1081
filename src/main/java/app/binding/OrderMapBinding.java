/*
 * Binds fragment_order_map: a RelativeLayout root with three floating action buttons, a map
 * container frame, a marker view and a progress bar. inflate builds the tree and defers to bind.
 * bind checks six ids in order and throws on the first absent one. The root itself is exposed
 * twice, through getRoot() and through the rootLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.MapMarkerView;
import androidx.viewbinding.ViewBindings;

public final class OrderMapBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The three buttons come from the ids bMyLocation, bReset and bRoute; marker comes from
   * mmvMarker and progressBar from pbMapProgress.
   */
  @NonNull
  public final FloatingActionButton myLocationButton;

  @NonNull
  public final FloatingActionButton resetButton;

  @NonNull
  public final FloatingActionButton routeButton;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * Not a looked-up child: bind sets this to the root view itself, so it is the same object
   * getRoot() returns.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final MapMarkerView marker;

  @NonNull
  public final CustomProgressBar progressBar;

  /**
   * rootLayout is the last parameter even though it is declared before marker, and bind passes
   * arguments in this order. The three button parameters share a type, so swapping them would
   * compile silently.
   */
  private OrderMapBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton myLocationButton, @NonNull FloatingActionButton resetButton,
      @NonNull FloatingActionButton routeButton, @NonNull FrameLayout mapContainer,
      @NonNull MapMarkerView marker, @NonNull CustomProgressBar progressBar,
      @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.myLocationButton = myLocationButton;
    this.resetButton = resetButton;
    this.routeButton = routeButton;
    this.mapContainer = mapContainer;
    this.rootLayout = rootLayout;
    this.marker = marker;
    this.progressBar = progressBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the RelativeLayout root; attaching below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_order_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderMapBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one leaves the block
    // and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bMyLocation;
      FloatingActionButton myLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (myLocationButton == null) {
        break missingId;
      }

      id = R.id.bReset;
      FloatingActionButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.bRoute;
      FloatingActionButton routeButton = ViewBindings.findChildViewById(rootView, id);
      if (routeButton == null) {
        break missingId;
      }

      id = R.id.flMapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.mmvMarker;
      MapMarkerView marker = ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.pbMapProgress;
      CustomProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This step does no id lookup, so it cannot take the missing-id path. The cast throws
      // ClassCastException if the root is not a RelativeLayout, before the constructor call casts
      // the same view again.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new OrderMapBinding((RelativeLayout) rootView, myLocationButton, resetButton,
          routeButton, mapContainer, marker, progressBar, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
