/*
 * Wraps an existing order_service_footer hierarchy whose LinearLayout root also fills the clFooter
 * field. bind looks up eleven children in a fixed order, binds the tariffsShimmer include through
 * ShimmerEmptyBinding.bind, and throws naming the first child that is absent. The constructor then
 * stores the views and the nested binding as final fields.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.OrderActionButtonView;
import com.priravik.priravik.ui.widgets.PriceTextAccentButton;
import com.priravik.priravik.ui.widgets.SearchJointTripsButton;

/**
 * Holds the views of order_service_footer, whose root is the footer itself (clFooter). Only an
 * existing hierarchy can be bound: the layout comes included in fragment_order_service.
 */
public final class OrderServiceFooterBinding {
  /**
   * Same object as clFooter, so getRoot() and clFooter are interchangeable.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PriceTextAccentButton bCreateOrder;

  @NonNull
  public final OrderActionButtonView bDetails;

  @NonNull
  public final ShapeableImageView bDetailsShimmer;

  @NonNull
  public final OrderActionButtonView bPayment;

  @NonNull
  public final ShapeableImageView bPaymentShimmer;

  @NonNull
  public final OrderActionButtonView bTime;

  @NonNull
  public final LinearLayout clFooter;

  @NonNull
  public final SearchJointTripsButton jointTripsPanel;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final ShimmerEmptyBinding tariffsShimmer;

  @NonNull
  public final MaterialTextView tvRentCarAgreement;

  @NonNull
  public final View vDivider;

  private OrderServiceFooterBinding(@NonNull LinearLayout rootView, @NonNull PriceTextAccentButton bCreateOrder,
      @NonNull OrderActionButtonView bDetails, @NonNull ShapeableImageView bDetailsShimmer,
      @NonNull OrderActionButtonView bPayment, @NonNull ShapeableImageView bPaymentShimmer,
      @NonNull OrderActionButtonView bTime, @NonNull LinearLayout clFooter,
      @NonNull SearchJointTripsButton jointTripsPanel, @NonNull RecyclerView rvCategories,
      @NonNull ShimmerEmptyBinding tariffsShimmer, @NonNull MaterialTextView tvRentCarAgreement,
      @NonNull View vDivider) {
    this.rootView = rootView;
    this.bCreateOrder = bCreateOrder;
    this.bDetails = bDetails;
    this.bDetailsShimmer = bDetailsShimmer;
    this.bPayment = bPayment;
    this.bPaymentShimmer = bPaymentShimmer;
    this.bTime = bTime;
    this.clFooter = clFooter;
    this.jointTripsPanel = jointTripsPanel;
    this.rvCategories = rvCategories;
    this.tariffsShimmer = tariffsShimmer;
    this.tvRentCarAgreement = tvRentCarAgreement;
    this.vDivider = vDivider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** Throws NullPointerException naming the first required child that is missing. */
  @NonNull
  public static OrderServiceFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bCreateOrder;
      // Each lookup's type is enforced by its assignment, so a view with the right id but another
      // class throws ClassCastException instead of taking the missing-view path.
      PriceTextAccentButton bCreateOrder = ViewBindings.findChildViewById(rootView, id);
      if (bCreateOrder == null) {
        break missingId;
      }

      id = R.id.bDetails;
      OrderActionButtonView bDetails = ViewBindings.findChildViewById(rootView, id);
      if (bDetails == null) {
        break missingId;
      }

      // bDetails and bDetailsShimmer are separate ids, each required; the same holds for bPayment
      // and bPaymentShimmer, while bTime has no shimmer counterpart here.
      id = R.id.bDetailsShimmer;
      ShapeableImageView bDetailsShimmer = ViewBindings.findChildViewById(rootView, id);
      if (bDetailsShimmer == null) {
        break missingId;
      }

      id = R.id.bPayment;
      OrderActionButtonView bPayment = ViewBindings.findChildViewById(rootView, id);
      if (bPayment == null) {
        break missingId;
      }

      id = R.id.bPaymentShimmer;
      ShapeableImageView bPaymentShimmer = ViewBindings.findChildViewById(rootView, id);
      if (bPaymentShimmer == null) {
        break missingId;
      }

      id = R.id.bTime;
      OrderActionButtonView bTime = ViewBindings.findChildViewById(rootView, id);
      if (bTime == null) {
        break missingId;
      }

      // The footer is the root itself; an include's id replaces the layout's own root id.
      LinearLayout clFooter = (LinearLayout) rootView;

      // The step above skips findChildViewById, which searches only the root's children and so
      // cannot return the root; the cast there throws ClassCastException if the root is not a
      // LinearLayout.
      id = R.id.jointTripsPanel;
      SearchJointTripsButton jointTripsPanel = ViewBindings.findChildViewById(rootView, id);
      if (jointTripsPanel == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.tariffsShimmer;
      // Fetched as a plain View and handed whole to ShimmerEmptyBinding.bind, whose result fills
      // the tariffsShimmer field instead of the view itself.
      View tariffsShimmer = ViewBindings.findChildViewById(rootView, id);
      if (tariffsShimmer == null) {
        break missingId;
      }
      // Runs before tvRentCarAgreement and vDivider are looked up, so anything it throws surfaces
      // ahead of their checks.
      ShimmerEmptyBinding binding_tariffsShimmer = ShimmerEmptyBinding.bind(tariffsShimmer);

      id = R.id.tvRentCarAgreement;
      MaterialTextView tvRentCarAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvRentCarAgreement == null) {
        break missingId;
      }

      id = R.id.vDivider;
      // Typed as View, so any view class with this id is accepted.
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the root is passed twice, as rootView and as
      // clFooter.
      return new OrderServiceFooterBinding((LinearLayout) rootView, bCreateOrder, bDetails, bDetailsShimmer,
          bPayment, bPaymentShimmer, bTime, clFooter, jointTripsPanel, rvCategories, binding_tariffsShimmer,
          tvRentCarAgreement, vDivider);
    }
    // After a break, id is the one assigned just before the failing check; e.g. with rvCategories
    // missing, the message names rvCategories even if vDivider is missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
