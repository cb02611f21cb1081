/*
 * Binds the shimmer_empty layout, whose root is a ShimmerPriravikLayout holding two LinearLayouts:
 * content and a shimmer items container. inflate builds the tree and passes the root to bind. bind
 * resolves both containers and throws on the first missing one. The binding keeps the shimmer root
 * for getRoot, typed as that custom layout rather than a generic ViewGroup.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.ShimmerPriravikLayout;

public final class ShimmerEmptyBinding implements ViewBinding {
  /**
   * Holds the custom shimmer layout itself, so callers get its type from getRoot without a cast.
   */
  @NonNull
  private final ShimmerPriravikLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout shimmerItemsContainer;

  private ShimmerEmptyBinding(@NonNull ShimmerPriravikLayout rootView,
      @NonNull LinearLayout content, @NonNull LinearLayout shimmerItemsContainer) {
    this.rootView = rootView;
    this.content = content;
    this.shimmerItemsContainer = shimmerItemsContainer;
  }

  @Override
  @NonNull
  public ShimmerPriravikLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShimmerEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShimmerEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so a true attachToParent with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.shimmer_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShimmerEmptyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content;
      // The generic lookup casts to LinearLayout, so another view class under content throws
      // ClassCastException instead of returning null.
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.shimmerItemsContainer;
      LinearLayout shimmerItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerItemsContainer == null) {
        break missingId;
      }

      // The root must be a ShimmerPriravikLayout, or this cast throws.
      return new ShimmerEmptyBinding((ShimmerPriravikLayout) rootView, content,
          shimmerItemsContainer);
    }
    // id names the first missing container. For example, with content present and
    // shimmerItemsContainer absent, the message names shimmerItemsContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
