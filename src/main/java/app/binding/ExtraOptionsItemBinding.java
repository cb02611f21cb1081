/*
 * Wraps a list item layout rooted at a FrameLayout with one text view found by id tvValue. inflate
 * inflates unattached, optionally adds the root to the parent and calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class ExtraOptionsItemBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as the root: bind casts rootView once and stores it in both fields.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final TextView value;

  private ExtraOptionsItemBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull TextView value) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.value = value;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraOptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_extra_options_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraOptionsItemBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a FrameLayout fails with
    // ClassCastException even when tvValue exists.
    FrameLayout contentFrame = (FrameLayout) rootView;

    // id holds the looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.tvValue;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      return new ExtraOptionsItemBinding((FrameLayout) rootView, contentFrame, value);
    }
    // Reached only when tvValue is missing, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
