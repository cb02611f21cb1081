/*
 * Binds a layout whose ConstraintLayout root carries buttons for details, payment, time, order and
 * joint-trip search, two shimmer images, a barrier, a category list inside a frame container with
 * its own shimmer section, and a rent-car agreement text. Only bind is offered, so the caller
 * passes a view that was already inflated. bind looks up twelve children by id, wraps the category
 * shimmer in its own binding, and throws naming the first child not found.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.OrderActionButtonView;
import com.priravik.priravik.ui.widgets.PriceTextAccentButton;
import com.priravik.priravik.ui.widgets.SearchJointTripsButton;

public final class TariffOptionsBinding {
    private final ConstraintLayout rootView;

    public final OrderActionButtonView detailsButton;

    public final ShapeableImageView detailsShimmer;

    public final PriceTextAccentButton orderButton;

    public final OrderActionButtonView paymentButton;

    public final ShapeableImageView paymentShimmer;

    public final SearchJointTripsButton searchJointTripsButton;

    public final OrderActionButtonView timeButton;

    /**
     * A Barrier is a non-drawing ConstraintLayout helper that positions against a group of views;
     * it is still required, so a layout without barrierTariffsAndOptions cannot be bound.
     */
    public final Barrier tariffsBarrier;

    /**
     * Same object as the root; getRoot and contentLayout are interchangeable.
     */
    public final ConstraintLayout contentLayout;

    public final FrameLayout categoriesContainer;

    public final RecyclerView categoriesList;

    /**
     * Wrapped in its own binding rather than held as a plain view, so its inner views are reached
     * through this field.
     */
    public final ShimmerEmptyBinding categoriesShimmer;

    public final MaterialTextView rentCarAgreement;

    private TariffOptionsBinding(ConstraintLayout rootView, OrderActionButtonView detailsButton,
            ShapeableImageView detailsShimmer, PriceTextAccentButton orderButton,
            OrderActionButtonView paymentButton, ShapeableImageView paymentShimmer,
            SearchJointTripsButton searchJointTripsButton, OrderActionButtonView timeButton,
            Barrier tariffsBarrier, ConstraintLayout contentLayout,
            FrameLayout categoriesContainer, RecyclerView categoriesList,
            ShimmerEmptyBinding categoriesShimmer, MaterialTextView rentCarAgreement) {
        this.rootView = rootView;
        this.detailsButton = detailsButton;
        this.detailsShimmer = detailsShimmer;
        this.orderButton = orderButton;
        this.paymentButton = paymentButton;
        this.paymentShimmer = paymentShimmer;
        this.searchJointTripsButton = searchJointTripsButton;
        this.timeButton = timeButton;
        this.tariffsBarrier = tariffsBarrier;
        this.contentLayout = contentLayout;
        this.categoriesContainer = categoriesContainer;
        this.categoriesList = categoriesList;
        this.categoriesShimmer = categoriesShimmer;
        this.rentCarAgreement = rentCarAgreement;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TariffOptionsBinding bind(@NonNull View rootView) {
        int id;
        // Lookup order decides which absence is reported: with bOrder and rvCategories both
        // missing, id is R.id.bOrder at the break, so only bOrder is named and the later lookups
        // never run.
        missingId: {
            id = R.id.bDetails;
            // findChildViewById takes its target type from the variable; a view with the right id
            // but another class throws ClassCastException here rather than giving null.
            OrderActionButtonView detailsButton = ViewBindings.findChildViewById(rootView, id);
            if (detailsButton == null) {
                break missingId;
            }

            id = R.id.bDetailsShimmer;
            ShapeableImageView detailsShimmer = ViewBindings.findChildViewById(rootView, id);
            if (detailsShimmer == null) {
                break missingId;
            }

            id = R.id.bOrder;
            PriceTextAccentButton orderButton = ViewBindings.findChildViewById(rootView, id);
            if (orderButton == null) {
                break missingId;
            }

            id = R.id.bPayment;
            OrderActionButtonView paymentButton = ViewBindings.findChildViewById(rootView, id);
            if (paymentButton == null) {
                break missingId;
            }

            id = R.id.bPaymentShimmer;
            ShapeableImageView paymentShimmer = ViewBindings.findChildViewById(rootView, id);
            if (paymentShimmer == null) {
                break missingId;
            }

            id = R.id.bSearchJointTrips;
            SearchJointTripsButton searchJointTripsButton = ViewBindings.findChildViewById(rootView, id);
            if (searchJointTripsButton == null) {
                break missingId;
            }

            id = R.id.bTime;
            OrderActionButtonView timeButton = ViewBindings.findChildViewById(rootView, id);
            if (timeButton == null) {
                break missingId;
            }

            id = R.id.barrierTariffsAndOptions;
            Barrier tariffsBarrier = ViewBindings.findChildViewById(rootView, id);
            if (tariffsBarrier == null) {
                break missingId;
            }

            // The cast to ConstraintLayout sits between lookups and leaves id unchanged, so a root
            // of another type fails here with ClassCastException before flCategoriesContainer is
            // checked.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.flCategoriesContainer;
            FrameLayout categoriesContainer = ViewBindings.findChildViewById(rootView, id);
            if (categoriesContainer == null) {
                break missingId;
            }

            id = R.id.rvCategories;
            RecyclerView categoriesList = ViewBindings.findChildViewById(rootView, id);
            if (categoriesList == null) {
                break missingId;
            }

            id = R.id.shimmerCategories;
            View categoriesShimmer = ViewBindings.findChildViewById(rootView, id);
            if (categoriesShimmer == null) {
                break missingId;
            }
            // ShimmerEmptyBinding.bind runs right after the null check, so if it throws about the
            // shimmer's inner views, bind ends before tvRentCarAgreement is looked up.
            ShimmerEmptyBinding binding_categoriesShimmer = ShimmerEmptyBinding.bind(categoriesShimmer);

            id = R.id.tvRentCarAgreement;
            MaterialTextView rentCarAgreement = ViewBindings.findChildViewById(rootView, id);
            if (rentCarAgreement == null) {
                break missingId;
            }

            // The root is cast again here; contentLayout already holds the same reference.
            return new TariffOptionsBinding((ConstraintLayout) rootView, detailsButton,
                    detailsShimmer, orderButton, paymentButton, paymentShimmer,
                    searchJointTripsButton, timeButton, tariffsBarrier, contentLayout,
                    categoriesContainer, categoriesList, binding_categoriesShimmer,
                    rentCarAgreement);
        }
        // Reached only through a break, so id holds the id of the lookup that returned null; the
        // NullPointerException carries its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
