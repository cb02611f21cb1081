/*
 * Binds a single-image list item. bind expects a FrameLayout root, finds the item_circle_image
 * child and keeps it in circleImage. If that child is absent, it throws NullPointerException with
 * the child's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class ItemCircleImageBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView circleImage;

  private ItemCircleImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView circleImage) {
    this.rootView = rootView;
    this.circleImage = circleImage;
  }

  @NonNull
  public static ItemCircleImageBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.item_circle_image;
      ImageView circleImage = ViewBindings.findChildViewById(rootView, id);
      if (circleImage == null) {
        break missingId;
      }

      // A root of any type other than FrameLayout fails this cast with ClassCastException.
      return new ItemCircleImageBinding((FrameLayout) rootView, circleImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
