/*
 * Binds a view tree that has already been inflated elsewhere. Only bind is declared here, with no
 * inflate or getRoot, so callers pass in the root and read children from the public fields. The
 * root FrameLayout is exposed as container. bind then looks up a LinearLayout, a SwitchCompat and
 * two TextViews, and the first one absent ends binding with a NullPointerException naming its
 * resource.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class SwitchTextBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout llSwitchText;

  @NonNull
  public final SwitchCompat sSwitch;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRight;

  private SwitchTextBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
      @NonNull LinearLayout llSwitchText, @NonNull SwitchCompat sSwitch, @NonNull TextView tvLeft,
      @NonNull TextView tvRight) {
    this.rootView = rootView;
    this.container = container;
    this.llSwitchText = llSwitchText;
    this.sSwitch = sSwitch;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
  }

  @NonNull
  public static SwitchTextBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      // The container cast runs before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException before any ID is checked.
      FrameLayout container = (FrameLayout) rootView;

      // This is the first assignment to id. The container cast above has no break, so every break
      // path leaves id set to a real lookup ID.
      id = R.id.llSwitchText;
      LinearLayout llSwitchText = ViewBindings.findChildViewById(rootView, id);
      if (llSwitchText == null) {
        break missingId;
      }

      id = R.id.sSwitch;
      SwitchCompat sSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sSwitch == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRight;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      // The same root object is passed as both rootView and container.
      return new SwitchTextBinding((FrameLayout) rootView, container, llSwitchText, sSwitch, tvLeft,
          tvRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
