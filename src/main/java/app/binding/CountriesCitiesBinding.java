/*
 * Wraps the countries/cities fragment layout, rooted at a CoordinatorLayout, in typed fields.
 * inflate always inflates without attaching, optionally adds the root to the parent, then hands it
 * to bind. bind finds six children by id in a fixed order and turns three included roots into
 * nested bindings through SearchAppBarBinding.bind, LoaderBinding.bind and
 * ShimmerEmptyBinding.bind. A missing child ends bind with a NullPointerException naming that
 * resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.RecyclerViewLoadingSupport;

/**
 * Holds the countries/cities screen. ablToolbarRoot, loader and shimmerEmpty are bindings of included
 * layouts, not plain views.
 */
public final class CountriesCitiesBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SearchAppBarBinding ablToolbarRoot;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final RecyclerViewLoadingSupport list;

  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final TextView notFoundView;

  @NonNull
  public final ShimmerEmptyBinding shimmerEmpty;

  private CountriesCitiesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SearchAppBarBinding toolbarRoot, @NonNull FrameLayout contentLayout,
      @NonNull RecyclerViewLoadingSupport list, @NonNull LoaderBinding loader,
      @NonNull TextView notFoundView, @NonNull ShimmerEmptyBinding shimmerEmpty) {
    this.rootView = rootView;
    this.ablToolbarRoot = toolbarRoot;
    this.contentLayout = contentLayout;
    this.list = list;
    this.loader = loader;
    this.notFoundView = notFoundView;
    this.shimmerEmpty = shimmerEmpty;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountriesCitiesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root has no parent and gets no layout
    // params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountriesCitiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root rather than the parent;
    // attaching is done by addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_countries_cities, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountriesCitiesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // The labeled block is a single exit: any missing view breaks out with id still holding that
    // view's id, which the code after the block turns into the exception message.
    missingId: {
      id = R.id.ablToolbarRoot;
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      // The nested bind runs right after the lookup, so a view missing inside the included app bar
      // throws from SearchAppBarBinding.bind before content_layout and the later ids are searched.
      SearchAppBarBinding binding_toolbarRoot = SearchAppBarBinding.bind(toolbarRoot);

      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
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
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.not_found_view;
      TextView notFoundView = ViewBindings.findChildViewById(rootView, id);
      if (notFoundView == null) {
        break missingId;
      }

      id = R.id.shimmer_empty;
      View shimmerEmpty = ViewBindings.findChildViewById(rootView, id);
      if (shimmerEmpty == null) {
        break missingId;
      }
      ShimmerEmptyBinding binding_shimmerEmpty = ShimmerEmptyBinding.bind(shimmerEmpty);

      // The root cast throws ClassCastException if bind is handed a root that is not a
      // CoordinatorLayout.
      return new CountriesCitiesBinding((CoordinatorLayout) rootView, binding_toolbarRoot,
          contentLayout, list, binding_loader, notFoundView, binding_shimmerEmpty);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
