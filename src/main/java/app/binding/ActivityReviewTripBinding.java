/*
 * Binds activity_review_trip: inflate creates the layout, then bind looks up its four children in
 * a fixed order and builds nested bindings for the two includes. The first child not found stops
 * the lookup, and its resource name goes into the thrown exception, so a binding never holds a
 * null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/**
 * Binding for activity_review_trip: the toolbar include, the loader include, the review list and the done button.
 */
public final class ActivityReviewTripBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarToolbarBinding toolbarLayout;

  @NonNull
  public final LoaderBinding progressLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextAccentButton doneButton;

  private ActivityReviewTripBinding(@NonNull LinearLayout rootView, @NonNull AppBarToolbarBinding toolbarLayout,
      @NonNull LoaderBinding progressLayout, @NonNull RecyclerView recyclerView, @NonNull TextAccentButton doneButton) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.progressLayout = progressLayout;
    this.recyclerView = recyclerView;
    this.doneButton = doneButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReviewTripBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout params from the XML are not created, and the
    // caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReviewTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent set to true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_review_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReviewTripBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      id = R.id.toolbarLayout;
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // The include is bound by its own binding, which may throw for its own missing children
      // before this lookup goes on.
      AppBarToolbarBinding toolbarLayout = AppBarToolbarBinding.bind(toolbarLayoutView);

      id = R.id.progressLayout;
      View progressLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (progressLayoutView == null) {
        break missingId;
      }
      // Same pattern for the loader include; an exception from it would name an ID inside that
      // included layout.
      LoaderBinding progressLayout = LoaderBinding.bind(progressLayoutView);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextAccentButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // Constructor arguments are positional; the two nested bindings are stored, not their root
      // views.
      return new ActivityReviewTripBinding((LinearLayout) rootView, toolbarLayout, progressLayout, recyclerView, doneButton);
    }
    // id still holds the last ID tried, which is the first one missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
