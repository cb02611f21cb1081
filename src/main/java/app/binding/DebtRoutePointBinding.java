/*
 * Binds a route point item whose ConstraintLayout root holds an icon, a main text and a comment
 * text. inflate builds the item from its layout and passes the root to bind. bind can also be
 * called alone on a view that is already inflated; either way, each of the three children must be
 * present or it throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class DebtRoutePointBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pointComment;

  @NonNull
  public final AppCompatImageView pointIcon;

  @NonNull
  public final TextView pointText;

  private DebtRoutePointBinding(@NonNull ConstraintLayout rootView, @NonNull TextView pointComment,
      @NonNull AppCompatImageView pointIcon, @NonNull TextView pointText) {
    this.rootView = rootView;
    this.pointComment = pointComment;
    this.pointIcon = pointIcon;
    this.pointText = pointText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebtRoutePointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives layout params suited to parent but returns the
    // item root itself, which bind needs; the root is added to parent below only on request.
    View root = inflater.inflate(R.layout.item_debt_order_route_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebtRoutePointBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the exception below.
    int id;
    // Lookups run in the order comment, icon, text, and the first absent one leaves id set to its
    // value; with point_comment present and point_icon missing, the message names point_icon.
    missingId: {
      id = R.id.point_comment;
      TextView pointComment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pointComment == null) {
        break missingId;
      }

      id = R.id.point_icon;
      AppCompatImageView pointIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (pointIcon == null) {
        break missingId;
      }

      id = R.id.point_text;
      TextView pointText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pointText == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all three children are found.
      return new DebtRoutePointBinding((ConstraintLayout) rootView, pointComment, pointIcon,
          pointText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
