/*
 * Binds view_route_point, a route-point row whose FrameLayout root also serves as the button
 * field. It exposes the row's background, the inner constraint layout, icons, a loader, title and
 * subtitle text, a comment chip, and two trailing icons. inflate builds the tree and passes the
 * root to bind. bind checks nine children by ID in a fixed order and throws on the first one it
 * cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.chip.Chip;
import com.priravik.base.R;

public final class RoutePointBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root and never searches for a button ID.
   */
  @NonNull
  public final FrameLayout button;

  /**
   * Typed as a plain View, so any view class under buttonBackground is accepted.
   */
  @NonNull
  public final View buttonBackground;

  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final ImageView ivAddressIcon;

  @NonNull
  public final ImageView ivAddressLoader;

  @NonNull
  public final TextView tvButtonTitle;

  @NonNull
  public final TextView tvButtonSubtitle;

  @NonNull
  public final Chip cComment;

  @NonNull
  public final ImageView ivButtonEndFirstIcon;

  @NonNull
  public final ImageView ivButtonEndSecondIcon;

  private RoutePointBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout button, @NonNull View buttonBackground, @NonNull ConstraintLayout constraintRoot, @NonNull ImageView ivAddressIcon, @NonNull ImageView ivAddressLoader, @NonNull TextView tvButtonTitle, @NonNull TextView tvButtonSubtitle, @NonNull Chip cComment, @NonNull ImageView ivButtonEndFirstIcon, @NonNull ImageView ivButtonEndSecondIcon) {
    this.rootView = rootView;
    this.button = button;
    this.buttonBackground = buttonBackground;
    this.constraintRoot = constraintRoot;
    this.ivAddressIcon = ivAddressIcon;
    this.ivAddressLoader = ivAddressLoader;
    this.tvButtonTitle = tvButtonTitle;
    this.tvButtonSubtitle = tvButtonSubtitle;
    this.cComment = cComment;
    this.ivButtonEndFirstIcon = ivButtonEndFirstIcon;
    this.ivButtonEndSecondIcon = ivButtonEndSecondIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoutePointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoutePointBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is given parent only for layout params; the row is attached once, through
    // addView, when attachToParent is true.
    View root = inflater.inflate(R.layout.view_route_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoutePointBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The first lookup is buttonBackground because the button field needs no lookup.
      id = R.id.buttonBackground;
      View buttonBackground = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackground == null) {
        break missingId;
      }

      id = R.id.constraintRoot;
      ConstraintLayout constraintRoot = ViewBindings.findChildViewById(rootView, id);
      if (constraintRoot == null) {
        break missingId;
      }

      id = R.id.ivAddressIcon;
      ImageView ivAddressIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAddressIcon == null) {
        break missingId;
      }

      id = R.id.ivAddressLoader;
      ImageView ivAddressLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivAddressLoader == null) {
        break missingId;
      }

      id = R.id.tvButtonTitle;
      TextView tvButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonTitle == null) {
        break missingId;
      }

      id = R.id.tvButtonSubtitle;
      TextView tvButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.cComment;
      // A Chip is a Material component, and the generic lookup casts to it, so a different class
      // under cComment throws ClassCastException.
      Chip cComment = ViewBindings.findChildViewById(rootView, id);
      if (cComment == null) {
        break missingId;
      }

      id = R.id.ivButtonEndFirstIcon;
      ImageView ivButtonEndFirstIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivButtonEndFirstIcon == null) {
        break missingId;
      }

      id = R.id.ivButtonEndSecondIcon;
      ImageView ivButtonEndSecondIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivButtonEndSecondIcon == null) {
        break missingId;
      }

      // rootView fills both the root and the button slots, and each of the nine found views goes
      // in the constructor's parameter order.
      return new RoutePointBinding((FrameLayout) rootView,
          (FrameLayout) rootView,
          buttonBackground,
          constraintRoot,
          ivAddressIcon,
          ivAddressLoader,
          tvButtonTitle,
          tvButtonSubtitle,
          cComment,
          ivButtonEndFirstIcon,
          ivButtonEndSecondIcon);
    }
    // id holds the ID that failed. For example, if tvButtonSubtitle is absent, the five earlier
    // lookups succeed, the next four are skipped, and the message names tvButtonSubtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
