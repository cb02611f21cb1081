/*
 * Wraps an existing order_service_content hierarchy, whose root is a NestedScrollView, by looking
 * up its children in a fixed order and failing on the first absent one. The orderDetails include
 * is bound through OrderServiceDetailsBinding.bind, and scrollView is taken from the root rather
 * than looked up. All resulting fields are final, so they stay fixed for the binding's life.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.feature.options.OptionsListView;
import com.priravik.priravik.ui.widgets.RoutePointView;

/**
 * Holds the views of order_service_content, whose root is the scroll view itself. Only an
 * existing hierarchy can be bound: the layout comes included in fragment_order_service.
 */
public final class OrderServiceContentBinding {
  /**
   * rootView and scrollView refer to the same object, so getRoot() and scrollView are
   * interchangeable.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout clContent;

  @NonNull
  public final OptionsListView olvAdditionalOptions;

  @NonNull
  public final OptionsListView olvOptions;

  @NonNull
  public final OrderServiceDetailsBinding orderDetails;

  @NonNull
  public final RoutePointView rpvFrom;

  @NonNull
  public final RoutePointView rpvTo;

  @NonNull
  public final RecyclerView rvRoutePoints;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final View vToolbarSpace;

  @NonNull
  public final View vTopSpace;

  private OrderServiceContentBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout clContent,
      @NonNull OptionsListView olvAdditionalOptions, @NonNull OptionsListView olvOptions,
      @NonNull OrderServiceDetailsBinding orderDetails, @NonNull RoutePointView rpvFrom,
      @NonNull RoutePointView rpvTo, @NonNull RecyclerView rvRoutePoints,
      @NonNull NestedScrollView scrollView, @NonNull View vToolbarSpace, @NonNull View vTopSpace) {
    this.rootView = rootView;
    this.clContent = clContent;
    this.olvAdditionalOptions = olvAdditionalOptions;
    this.olvOptions = olvOptions;
    this.orderDetails = orderDetails;
    this.rpvFrom = rpvFrom;
    this.rpvTo = rpvTo;
    this.rvRoutePoints = rvRoutePoints;
    this.scrollView = scrollView;
    this.vToolbarSpace = vToolbarSpace;
    this.vTopSpace = vTopSpace;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /** Throws NullPointerException naming the first required child that is missing. */
  @NonNull
  public static OrderServiceContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clContent;
      LinearLayout clContent = ViewBindings.findChildViewById(rootView, id);
      if (clContent == null) {
        break missingId;
      }

      id = R.id.olvAdditionalOptions;
      OptionsListView olvAdditionalOptions = ViewBindings.findChildViewById(rootView, id);
      if (olvAdditionalOptions == null) {
        break missingId;
      }

      id = R.id.olvOptions;
      OptionsListView olvOptions = ViewBindings.findChildViewById(rootView, id);
      if (olvOptions == null) {
        break missingId;
      }

      id = R.id.orderDetails;
      // Its LinearLayout type is checked by the cast in OrderServiceDetailsBinding.bind.
      View orderDetails = ViewBindings.findChildViewById(rootView, id);
      if (orderDetails == null) {
        break missingId;
      }
      // Any missing child inside the details include throws from here with that child's id, before
      // rpvFrom and the rest are checked.
      OrderServiceDetailsBinding binding_orderDetails = OrderServiceDetailsBinding.bind(orderDetails);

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

      id = R.id.rvRoutePoints;
      // A view with this id but another class throws ClassCastException at this assignment rather
      // than taking the missing-view path.
      RecyclerView rvRoutePoints = ViewBindings.findChildViewById(rootView, id);
      if (rvRoutePoints == null) {
        break missingId;
      }

      // The scroll view is the root itself.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      // The scroll view step above needs no lookup because findChildViewById searches only the
      // root's children, never the root itself; it also leaves id unchanged, so later failures
      // still report their own id.
      id = R.id.vToolbarSpace;
      View vToolbarSpace = ViewBindings.findChildViewById(rootView, id);
      if (vToolbarSpace == null) {
        break missingId;
      }

      id = R.id.vTopSpace;
      View vTopSpace = ViewBindings.findChildViewById(rootView, id);
      if (vTopSpace == null) {
        break missingId;
      }

      // Reached only when every lookup, the nested details bind included, has succeeded.
      return new OrderServiceContentBinding((NestedScrollView) rootView, clContent, olvAdditionalOptions,
          olvOptions, binding_orderDetails, rpvFrom, rpvTo, rvRoutePoints, scrollView, vToolbarSpace,
          vTopSpace);
    }
    // Reached only through a break; id then names the child whose check failed, e.g.
    // R.id.vTopSpace when only that one is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
