/*
 * Binds the fragment_trips layout to typed fields: a trip list, a swipe-to-refresh container, and
 * three included sections wrapped in ImageTextBinding, ShimmerEmptyBinding and
 * AuthButtonItemBinding. inflate builds the tree and calls bind, which resolves each child by id
 * and throws naming the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.RecyclerViewEmptySupport;

public final class TripsFragmentBinding {
    private final ConstraintLayout rootView;

    /**
     * Same reference as the root; set by a cast in bind, not by id lookup.
     */
    public final ConstraintLayout contentLayout;

    public final ImageTextBinding emptyLayout;

    public final ShimmerEmptyBinding shimmerEmpty;

    public final RecyclerViewEmptySupport tripsList;

    public final SwipeRefreshLayout tripsRefresh;

    public final AuthButtonItemBinding unauthorized;

    private TripsFragmentBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
            ImageTextBinding emptyLayout, ShimmerEmptyBinding shimmerEmpty,
            RecyclerViewEmptySupport tripsList, SwipeRefreshLayout tripsRefresh,
            AuthButtonItemBinding unauthorized) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.emptyLayout = emptyLayout;
        this.shimmerEmpty = shimmerEmpty;
        this.tripsList = tripsList;
        this.tripsRefresh = tripsRefresh;
        this.unauthorized = unauthorized;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TripsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; attaching with attachToParent true is done by
        // addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_trips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TripsFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This cast runs before any id is assigned, so a root that is not a ConstraintLayout
            // throws ClassCastException at once; the compiler still accepts the later use of id
            // because every break follows an assignment.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.empty_layout;
            View emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }
            // The raw view found under empty_layout is handed to ImageTextBinding and only the
            // wrapper is kept; shimmer_empty and unauthorized follow the same pattern.
            ImageTextBinding binding_emptyLayout = ImageTextBinding.bind(emptyLayout);

            id = R.id.shimmer_empty;
            View shimmerEmpty = ViewBindings.findChildViewById(rootView, id);
            if (shimmerEmpty == null) {
                break missingId;
            }
            ShimmerEmptyBinding binding_shimmerEmpty = ShimmerEmptyBinding.bind(shimmerEmpty);

            id = R.id.trips;
            RecyclerViewEmptySupport tripsList = ViewBindings.findChildViewById(rootView, id);
            if (tripsList == null) {
                break missingId;
            }

            id = R.id.trips_refresh;
            SwipeRefreshLayout tripsRefresh = ViewBindings.findChildViewById(rootView, id);
            if (tripsRefresh == null) {
                break missingId;
            }

            id = R.id.unauthorized;
            View unauthorized = ViewBindings.findChildViewById(rootView, id);
            if (unauthorized == null) {
                break missingId;
            }
            AuthButtonItemBinding binding_unauthorized = AuthButtonItemBinding.bind(unauthorized);

            return new TripsFragmentBinding((ConstraintLayout) rootView, contentLayout,
                    binding_emptyLayout, binding_shimmerEmpty, tripsList, tripsRefresh,
                    binding_unauthorized);
        }
        // Reached only via break; for example, if trips_refresh is missing, id is
        // R.id.trips_refresh and the message names it, though the earlier views were found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
