/*
 * Binds view_trip_driver_panel to two typed text views under a LinearLayout root. inflate creates
 * the tree and passes the root to bind, which finds both views or throws naming the first missing
 * ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * The trip screen's driver name and rating.
 */
public final class TripDriverPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView driverName;

  @NonNull
  public final TextView driverRating;

  private TripDriverPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView driverName, @NonNull TextView driverRating) {
    this.rootView = rootView;
    this.driverName = driverName;
    this.driverRating = driverRating;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripDriverPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null as the parent, so the root's layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripDriverPanelBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_trip_driver_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripDriverPanelBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.driverName;
      // The explicit cast runs only when a view is found, so a null result reaches the check
      // below, while a view of another class throws ClassCastException.
      TextView driverName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (driverName == null) {
        break missingId;
      }

      id = R.id.driverRating;
      TextView driverRating = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (driverRating == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new TripDriverPanelBinding((LinearLayout) rootView, driverName, driverRating);
    }
    // For example, with driverName present and driverRating absent, the message names
    // driverRating.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
