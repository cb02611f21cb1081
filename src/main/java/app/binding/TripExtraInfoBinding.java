/*
 * Wraps view_trip_extra_info, whose root is itself a TextView, so the binding holds only that root
 * and performs no child lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * The trip screen's extra info line; the layout is the text view itself.
 */
public final class TripExtraInfoBinding {
  @NonNull
  private final TextView rootView;

  private TripExtraInfoBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TripExtraInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripExtraInfoBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated without attaching; attachToParent then adds it through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_trip_extra_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripExtraInfoBinding bind(@NonNull View rootView) {
    // The only failure bind reports itself is a null root; a non-null root of the wrong class
    // fails at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the inflated root is not a TextView.
    return new TripExtraInfoBinding((TextView) rootView);
  }
}
