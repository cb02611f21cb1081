/*
 * Holds the views of the order panel layout: a FrameLayout root that is also flContent, a map
 * container, and the route, category, action and order controls of the panel. inflate inflates the
 * layout and hands the root to bind, which casts it and runs the constructor. The constructor
 * fills each field with a direct findViewById on the root, which searches its whole subtree, with
 * no null check in between. The category shimmer is wrapped by ShimmerEmptyBinding rather than
 * kept as a raw view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import app.binding.ShimmerEmptyBinding;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.OrderActionButtonView;
import com.priravik.priravik.ui.widgets.PriceTextAccentButton;
import com.priravik.priravik.ui.widgets.RoutePointView;
import com.priravik.priravik.ui.widgets.SearchJointTripsButton;

/** Binds R.layout.order_panel (OrderPanelFragment): the map container and the panel over it. */
public final class OrderPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flContent;
  @NonNull
  public final FrameLayout flMapContainer;
  @NonNull
  public final ConstraintLayout clPanelContainer;
  @NonNull
  public final RoutePointView rpvFrom;
  @NonNull
  public final RoutePointView rpvTo;
  @NonNull
  public final SearchJointTripsButton vJointTrips;
  @NonNull
  public final View vPlaceholder;
  @NonNull
  public final LinearLayout llCategories;
  @NonNull
  public final RecyclerView rvCategories;
  @NonNull
  public final OrderActionButtonView bTariff;
  @NonNull
  public final View bTariffShimmer;
  @NonNull
  public final OrderActionButtonView bPayment;
  @NonNull
  public final View bPaymentShimmer;
  @NonNull
  public final OrderActionButtonView bTime;
  @NonNull
  public final OrderActionButtonView bDetails;
  @NonNull
  public final View bDetailsShimmer;
  @NonNull
  public final TextView tvRentCarAgreement;
  @NonNull
  public final PriceTextAccentButton bOrder;
  @NonNull
  public final View vOrderSpace;
  @NonNull
  public final ShimmerEmptyBinding shimmerCategories;

  private OrderPanelBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    // flContent is the root itself, not a separate child, so both names refer to one FrameLayout.
    this.flContent = rootView;
    // findViewById includes the root in its search as well as every descendant, unlike
    // ViewBindings.findChildViewById used in the other bindings.
    this.flMapContainer = rootView.findViewById(R.id.flMapContainer);
    this.clPanelContainer = rootView.findViewById(R.id.clPanelContainer);
    this.rpvFrom = rootView.findViewById(R.id.rpvFrom);
    this.rpvTo = rootView.findViewById(R.id.rpvTo);
    this.vJointTrips = rootView.findViewById(R.id.vJointTrips);
    this.vPlaceholder = rootView.findViewById(R.id.vPlaceholder);
    this.llCategories = rootView.findViewById(R.id.llCategories);
    this.rvCategories = rootView.findViewById(R.id.rvCategories);
    this.bTariff = rootView.findViewById(R.id.bTariff);
    // Tariff, payment and details each have a shimmer view of their own beside the button; no
    // shimmer is looked up for bTime.
    this.bTariffShimmer = rootView.findViewById(R.id.bTariffShimmer);
    this.bPayment = rootView.findViewById(R.id.bPayment);
    this.bPaymentShimmer = rootView.findViewById(R.id.bPaymentShimmer);
    this.bTime = rootView.findViewById(R.id.bTime);
    this.bDetails = rootView.findViewById(R.id.bDetails);
    this.bDetailsShimmer = rootView.findViewById(R.id.bDetailsShimmer);
    this.tvRentCarAgreement = rootView.findViewById(R.id.tvRentCarAgreement);
    this.bOrder = rootView.findViewById(R.id.bOrder);
    this.vOrderSpace = rootView.findViewById(R.id.vOrderSpace);
    // The shimmer view is looked up first and then handed to ShimmerEmptyBinding.bind, which
    // builds the nested binding from it.
    this.shimmerCategories = ShimmerEmptyBinding.bind(rootView.findViewById(R.id.shimmerCategories));
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a root inflated with no parent and left unattached, so the caller adds it to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params suited to parent but
    // returns the root itself; it is attached only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.order_panel, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderPanelBinding bind(@NonNull View rootView) {
    // The cast requires a FrameLayout root; another root type throws ClassCastException before any
    // lookup runs.
    return new OrderPanelBinding((FrameLayout) rootView);
  }
}
