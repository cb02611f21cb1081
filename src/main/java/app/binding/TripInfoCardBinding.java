/*
 * Wraps view_trip_info_card by holding its LinearLayout root and nothing else, so bind only checks
 * and casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * The trip screen's trip info card.
 */
public final class TripInfoCardBinding {
  @NonNull
  private final LinearLayout rootView;

  private TripInfoCardBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripInfoCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached card, with no parent to resolve the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripInfoCardBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching happens only through the addView below, so a true attachToParent with a null
    // parent throws there.
    View root = inflater.inflate(R.layout.view_trip_info_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripInfoCardBinding bind(@NonNull View rootView) {
    // A null root is reported here by name, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the card's root is not a LinearLayout.
    return new TripInfoCardBinding((LinearLayout) rootView);
  }
}
