/*
 * Looks up the views of the joint-trip results layout once and keeps them in final fields, so
 * callers never search for them again. A screen either calls inflate, which inflates the layout
 * and passes its root to bind, or calls bind directly on a root it already has. bind checks the
 * seven children in a fixed order and fails on the first one that is absent, so a built binding
 * has every field set. The loader and shimmer children are handed to their own nested bindings
 * rather than kept as raw views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import app.binding.LoaderBinding;
import app.binding.ShimmerEmptyBinding;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.RecyclerViewLoadingSupport;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/** Holds the views of fragment_joint_trip_results (the joint-trip search results). */
public final class JointTripBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextAccentButton button;

  @NonNull
  public final View emptyView;

  @NonNull
  public final RecyclerViewLoadingSupport list;

  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final ShimmerEmptyBinding shimmerEmpty;

  @NonNull
  public final View snackbarAnchor;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private JointTripBinding(@NonNull FrameLayout rootView, @NonNull TextAccentButton button,
      @NonNull View emptyView, @NonNull RecyclerViewLoadingSupport list, @NonNull LoaderBinding loader,
      @NonNull ShimmerEmptyBinding shimmerEmpty, @NonNull View snackbarAnchor,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.button = button;
    this.emptyView = emptyView;
    this.list = list;
    this.loader = loader;
    this.shimmerEmpty = shimmerEmpty;
    this.snackbarAnchor = snackbarAnchor;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JointTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater give root layout params suited
    // to parent, yet returns root itself rather than parent; adding it by hand afterwards keeps
    // the result the layout's own root.
    View root = inflater.inflate(R.layout.fragment_joint_trip_results, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JointTripBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves this block it still holds the id that
    // was not found; the code after the block turns it into the error message.
    missingId: {
      id = R.id.button;
      TextAccentButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerViewLoadingSupport list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.shimmerEmpty;
      View shimmerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (shimmerEmpty == null) {
        break missingId;
      }

      id = R.id.snackbarAnchor;
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here, even when all seven children were found.
      return new JointTripBinding((FrameLayout) rootView, button, emptyView, list,
          LoaderBinding.bind(loader), ShimmerEmptyBinding.bind(shimmerEmpty), snackbarAnchor,
          swipeRefresh);
    }
    // For example, if emptyView is absent, id still equals R.id.emptyView and the exception reads
    // "Missing required view with ID: " followed by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
