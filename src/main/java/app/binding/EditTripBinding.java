/*
 * Binds activity_edit_trip: a FrameLayout root holding a scroll area, route point views, an
 * options list, a progress bar, a constraint barrier and several plain views. It also holds four
 * included layouts (favoriteName, footerPanel, loader, toolbar), each wrapped in its own binding
 * class. inflate creates the tree, with or without a parent, and passes the root to bind. bind
 * looks up fifteen ids in a fixed order; each include is found as a plain View and handed to its
 * binding's bind before the next id is checked. The result is one holder whose fields all point
 * into the same tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;
import com.priravik.priravik.feature.options.OptionsListView;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.RoutePointView;
import androidx.viewbinding.ViewBindings;

public final class EditTripBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clScrollContainer;

  /**
   * Holds a nested binding rather than a view; its root is the view found under the favoriteName
   * id.
   */
  @NonNull
  public final NameInputBinding favoriteName;

  @NonNull
  public final TariffOptionsBinding footerPanel;

  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final OptionsListView olvRequiredOptions;

  @NonNull
  public final CustomProgressBar pbInitLoader;

  /**
   * A ConstraintLayout Barrier is a layout helper that positions other views rather than drawing
   * content; it is bound here under the route_bottomBarrier id.
   */
  @NonNull
  public final Barrier routeBottomBarrier;

  @NonNull
  public final RoutePointView rpvFrom;

  @NonNull
  public final RoutePointView rpvTo;

  @NonNull
  public final RecyclerView rvNonPointsRoute;

  @NonNull
  public final AppBarToolbarBinding toolbar;

  @NonNull
  public final View vRoutePointsBackground;

  @NonNull
  public final ScrollView vScroll;

  @NonNull
  public final View vSeparator;

  @NonNull
  public final View vToolbarShadow;

  /**
   * rpvFrom and rpvTo share a type, as do the plain View parameters, so bind must pass arguments
   * in this order. A swap among same-typed parameters would compile unnoticed.
   */
  private EditTripBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clScrollContainer, @NonNull NameInputBinding favoriteName,
      @NonNull TariffOptionsBinding footerPanel, @NonNull LoaderBinding loader,
      @NonNull OptionsListView olvRequiredOptions, @NonNull CustomProgressBar pbInitLoader,
      @NonNull Barrier routeBottomBarrier, @NonNull RoutePointView rpvFrom,
      @NonNull RoutePointView rpvTo, @NonNull RecyclerView rvNonPointsRoute,
      @NonNull AppBarToolbarBinding toolbar, @NonNull View vRoutePointsBackground,
      @NonNull ScrollView vScroll, @NonNull View vSeparator, @NonNull View vToolbarShadow) {
    this.rootView = rootView;
    this.clScrollContainer = clScrollContainer;
    this.favoriteName = favoriteName;
    this.footerPanel = footerPanel;
    this.loader = loader;
    this.olvRequiredOptions = olvRequiredOptions;
    this.pbInitLoader = pbInitLoader;
    this.routeBottomBarrier = routeBottomBarrier;
    this.rpvFrom = rpvFrom;
    this.rpvTo = rpvTo;
    this.rvNonPointsRoute = rvNonPointsRoute;
    this.toolbar = toolbar;
    this.vRoutePointsBackground = vRoutePointsBackground;
    this.vScroll = vScroll;
    this.vSeparator = vSeparator;
    this.vToolbarShadow = vToolbarShadow;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTripBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTripBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the FrameLayout root; attaching, when
    // asked, happens below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTripBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first missing one leaves the block
    // and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.clScrollContainer;
      ConstraintLayout clScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (clScrollContainer == null) {
        break missingId;
      }

      id = R.id.favoriteName;
      // The include is found as a plain View because its inner views are bound by
      // NameInputBinding.bind on the next line. Nothing here catches an exception from that call,
      // so one would leave this method directly instead of reaching the missing-id message below.
      View favoriteName = ViewBindings.findChildViewById(rootView, id);
      if (favoriteName == null) {
        break missingId;
      }
      NameInputBinding binding_favoriteName = NameInputBinding.bind(favoriteName);

      id = R.id.footerPanel;
      View footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }
      // Wrapped the same way as favoriteName, before any later id is checked; a failure inside
      // this inner bind stops the remaining lookups.
      TariffOptionsBinding binding_footerPanel = TariffOptionsBinding.bind(footerPanel);

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.olvRequiredOptions;
      OptionsListView olvRequiredOptions = ViewBindings.findChildViewById(rootView, id);
      if (olvRequiredOptions == null) {
        break missingId;
      }

      id = R.id.pbInitLoader;
      CustomProgressBar pbInitLoader = ViewBindings.findChildViewById(rootView, id);
      if (pbInitLoader == null) {
        break missingId;
      }

      // The field name routeBottomBarrier differs from the layout id route_bottomBarrier; renaming
      // the id requires changing this line.
      id = R.id.route_bottomBarrier;
      Barrier routeBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (routeBottomBarrier == null) {
        break missingId;
      }

      id = R.id.rpvFrom;
      RoutePointView rpvFrom = ViewBindings.findChildViewById(rootView, id);
      if (rpvFrom == null) {
        break missingId;
      }

      id = R.id.rpvTo;
      RoutePointView rpvTo = ViewBindings.findChildViewById(rootView, id);
      if (rpvTo == null) {
        break missingId;
      }

      id = R.id.rvNonPointsRoute;
      RecyclerView rvNonPointsRoute = ViewBindings.findChildViewById(rootView, id);
      if (rvNonPointsRoute == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar include is wrapped before the remaining plain views, so a failure here stops
      // the lookups of vRoutePointsBackground and every id after it.
      AppBarToolbarBinding binding_toolbar = AppBarToolbarBinding.bind(toolbar);

      id = R.id.vRoutePointsBackground;
      View vRoutePointsBackground = ViewBindings.findChildViewById(rootView, id);
      if (vRoutePointsBackground == null) {
        break missingId;
      }

      id = R.id.vScroll;
      ScrollView vScroll = ViewBindings.findChildViewById(rootView, id);
      if (vScroll == null) {
        break missingId;
      }

      id = R.id.vSeparator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      id = R.id.vToolbarShadow;
      View vToolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (vToolbarShadow == null) {
        break missingId;
      }

      // The four includes are passed as their nested bindings, not raw views, and the cast
      // requires the root to be a FrameLayout.
      return new EditTripBinding((FrameLayout) rootView, clScrollContainer, binding_favoriteName,
          binding_footerPanel, binding_loader, olvRequiredOptions, pbInitLoader,
          routeBottomBarrier, rpvFrom, rpvTo, rvNonPointsRoute, binding_toolbar,
          vRoutePointsBackground, vScroll, vSeparator, vToolbarShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
