/*
 * Gives typed access to the views of the favorites layout, including three included layouts bound
 * through their own binding classes. Both inflate methods pass the root to bind, which looks up
 * the IDs in a fixed order, throws at the first one missing, and otherwise builds the child
 * bindings and calls the constructor. Two fields, emptyLayout and unauthorized, use the same
 * ViewEmptyStateBinding class but bind two distinct included views, found under separate IDs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.priravik.priravik.ui.widgets.RecyclerViewEmptySupport;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.leinardi.android.speeddial.SpeedDialView;
import com.priravik.base.R;

public final class FavoritesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final RecyclerViewEmptySupport recyclerView;

  @NonNull
  public final ShimmerEmptyBinding shimmerEmpty;

  /**
   * Distinct from unauthorized even though both have the same binding class, because each wraps
   * the view found under its own ID.
   */
  @NonNull
  public final ViewEmptyStateBinding emptyLayout;

  @NonNull
  public final ViewEmptyStateBinding unauthorized;

  @NonNull
  public final SpeedDialView speedDial;

  /**
   * Stores the references positionally, so bind's argument order must match, especially for the
   * two ViewEmptyStateBinding parameters, which can be swapped without a compile error.
   */
  private FavoritesBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout llRoot, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerViewEmptySupport recyclerView, @NonNull ShimmerEmptyBinding shimmerEmpty, @NonNull ViewEmptyStateBinding emptyLayout, @NonNull ViewEmptyStateBinding unauthorized, @NonNull SpeedDialView speedDial) {
    this.rootView = rootView;
    this.llRoot = llRoot;
    this.swipeRefresh = swipeRefresh;
    this.recyclerView = recyclerView;
    this.shimmerEmpty = shimmerEmpty;
    this.emptyLayout = emptyLayout;
    this.unauthorized = unauthorized;
    this.speedDial = speedDial;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params; with attachToParent true, a null parent makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in the order ll_root, swipe_refresh, recycler_view, shimmer_empty, empty_layout,
    // unauthorized, speed_dial, and id is set before each one. The first null result therefore
    // leaves its ID in id. For example, if shimmer_empty is absent, the error names it and the
    // last three views are never searched.
    missingId: {
      id = R.id.ll_root;
      LinearLayout llRoot = ViewBindings.findChildViewById(rootView, id);
      if (llRoot == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerViewEmptySupport recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.shimmer_empty;
      // Included layouts are found as plain View and then wrapped; the child binding locals carry
      // a binding_ prefix so their names do not clash with these View locals.
      View shimmerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (shimmerEmpty == null) {
        break missingId;
      }
      ShimmerEmptyBinding binding_shimmerEmpty = ShimmerEmptyBinding.bind(shimmerEmpty);

      id = R.id.empty_layout;
      View emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }
      ViewEmptyStateBinding binding_emptyLayout = ViewEmptyStateBinding.bind(emptyLayout);

      id = R.id.unauthorized;
      View unauthorized = ViewBindings.findChildViewById(rootView, id);
      if (unauthorized == null) {
        break missingId;
      }
      ViewEmptyStateBinding binding_unauthorized = ViewEmptyStateBinding.bind(unauthorized);

      id = R.id.speed_dial;
      SpeedDialView speedDial = ViewBindings.findChildViewById(rootView, id);
      if (speedDial == null) {
        break missingId;
      }

      // Casts the root to CoordinatorLayout, which throws ClassCastException for another root
      // type, and passes the child bindings rather than the raw included views.
      return new FavoritesBinding((CoordinatorLayout) rootView,
          llRoot,
          swipeRefresh,
          recyclerView,
          binding_shimmerEmpty,
          binding_emptyLayout,
          binding_unauthorized,
          speedDial);
    }
    // Reached only through a break; the numeric ID is turned into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
