/*
 * Binds view_trip_status_icon_panel, a FrameLayout that holds one ImageView. inflate builds the
 * tree and passes the root to bind, which finds the icon or throws naming the missing ID. The
 * binding keeps the FrameLayout root for getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * The trip screen's status icon.
 */
public final class TripStatusIconPanelBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  private TripStatusIconPanelBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.icon = icon;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripStatusIconPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached panel, with no parent to resolve the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripStatusIconPanelBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching happens only through addView, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.view_trip_status_icon_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripStatusIconPanelBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.icon;
      // The cast applies only to a found view, so a null result reaches the check below, while a
      // non-ImageView under icon throws ClassCastException.
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws.
      return new TripStatusIconPanelBinding((FrameLayout) rootView, icon);
    }
    // With a single lookup, id here is always R.id.icon, and its resource name appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
