/*
 * Wraps a menu item layout rooted at a ConstraintLayout, holding a badge container, a constraint
 * Barrier, a text view and an icon. inflate inflates unattached, optionally adds the root to the
 * parent, then calls bind. bind looks up four children by id and throws NullPointerException
 * naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class DynamicMenuItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout badgeContainer;

  @NonNull
  public final Barrier barrier;

  /**
   * The root itself, not a child found by id, so this field and getRoot return the same
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView customUrlText;

  @NonNull
  public final AppCompatImageView openInNewIcon;

  private DynamicMenuItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout badgeContainer, @NonNull Barrier barrier,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView customUrlText,
      @NonNull AppCompatImageView openInNewIcon) {
    this.rootView = rootView;
    this.badgeContainer = badgeContainer;
    this.barrier = barrier;
    this.contentLayout = contentLayout;
    this.customUrlText = customUrlText;
    this.openInNewIcon = openInNewIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicMenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dynamic_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicMenuItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.badge_container;
      FrameLayout badgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainer == null) {
        break missingId;
      }

      id = R.id.barrier;
      // A Barrier is a ConstraintLayout helper view, yet it is found by id like any child, so the
      // layout must still give it the id barrier.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      // This cast sits between lookups without an id check; a root of another type throws
      // ClassCastException here, before custom_url_text is searched.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.custom_url_text;
      TextView customUrlText = ViewBindings.findChildViewById(rootView, id);
      if (customUrlText == null) {
        break missingId;
      }

      id = R.id.open_in_new_icon;
      AppCompatImageView openInNewIcon = ViewBindings.findChildViewById(rootView, id);
      if (openInNewIcon == null) {
        break missingId;
      }

      return new DynamicMenuItemBinding((ConstraintLayout) rootView, badgeContainer, barrier,
          contentLayout, customUrlText, openInNewIcon);
    }
    // id still holds the id of the first lookup that returned null, which is the one named in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
