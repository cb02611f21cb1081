/*
 * Holds typed references for a row with a text view between a left and a right icon, under a
 * ConstraintLayout root. There is no inflate method, so callers must pass an already inflated view
 * to bind. bind resolves the three children by id or throws naming the first missing one.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.priravik.base.R;

public final class HoldingTextIconsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView holdingText;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final AppCompatImageView rightIcon;

  private HoldingTextIconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView holdingText, @NonNull AppCompatImageView leftIcon,
      @NonNull AppCompatImageView rightIcon) {
    this.rootView = rootView;
    this.holdingText = holdingText;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HoldingTextIconsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run in the order holding_text, left_icon, right_icon. A null breaks out with id
    // still set to that lookup's id.
    missingId: {
      id = R.id.holding_text;
      TextView holdingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (holdingText == null) {
        break missingId;
      }

      id = R.id.left_icon;
      AppCompatImageView leftIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      AppCompatImageView rightIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // The cast requires the given root to be a ConstraintLayout.
      return new HoldingTextIconsBinding((ConstraintLayout) rootView, holdingText, leftIcon,
          rightIcon);
    }
    // Resolves the failing id to its resource name so the NullPointerException says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
