/*
 * Builds the order screen's holder under a FrameLayout root. bind checks five children in order,
 * and three of them are included layouts. Each include is handed to its own binding's bind before
 * the next id is checked, so a missing view inside an include is reported by that nested bind. The
 * result exposes the plain overlay and background views beside the nested bindings.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

/**
 * Holds the views of fragment_order_service: the scrolling content, the toolbar and its
 * background, the footer and the loading overlay. The included layouts come as their bindings.
 */
public final class OrderServiceBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View loadingOverlay;

  @NonNull
  public final OrderServiceContentBinding mainContent;

  @NonNull
  public final OrderServiceFooterBinding footerPanel;

  @NonNull
  public final AppBarToolbarBinding toolbar;

  @NonNull
  public final View vToolbarBackground;

  private OrderServiceBinding(@NonNull FrameLayout rootView, @NonNull View loadingOverlay,
      @NonNull OrderServiceContentBinding mainContent, @NonNull OrderServiceFooterBinding footerPanel,
      @NonNull AppBarToolbarBinding toolbar, @NonNull View vToolbarBackground) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.mainContent = mainContent;
    this.footerPanel = footerPanel;
    this.toolbar = toolbar;
    this.vToolbarBackground = vToolbarBackground;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false here so that bind receives the inflated root, not the parent; the
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_order_service, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required child that is missing. */
  @NonNull
  public static OrderServiceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loadingOverlay;
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.mainContent;
      // Kept as a plain View; its type is checked only by the cast to NestedScrollView inside
      // OrderServiceContentBinding.bind.
      View mainContent = ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }
      // Can throw before footerPanel is looked up; e.g. with both mainContent's clContent and
      // footerPanel absent, the message names clContent.
      OrderServiceContentBinding binding_mainContent = OrderServiceContentBinding.bind(mainContent);

      id = R.id.footerPanel;
      View footerPanel = ViewBindings.findChildViewById(rootView, id);
      if (footerPanel == null) {
        break missingId;
      }
      OrderServiceFooterBinding binding_footerPanel = OrderServiceFooterBinding.bind(footerPanel);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      AppBarToolbarBinding binding_toolbar = AppBarToolbarBinding.bind(toolbar);

      id = R.id.vToolbarBackground;
      View vToolbarBackground = ViewBindings.findChildViewById(rootView, id);
      if (vToolbarBackground == null) {
        break missingId;
      }

      // The nested bindings are stored in place of the included views found above.
      return new OrderServiceBinding((FrameLayout) rootView, loadingOverlay, binding_mainContent,
          binding_footerPanel, binding_toolbar, vToolbarBackground);
    }
    // id holds the last value assigned before the break, which is the lookup that failed;
    // getResourceName turns it into "package:id/name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
