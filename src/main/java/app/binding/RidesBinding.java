/*
 * Binds rides_fragment: a LinearLayout root with one RecyclerView under the trips id, exposed as
 * tripsList. inflate creates the tree, and bind returns the holder or throws naming trips if that
 * child is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;
import androidx.viewbinding.ViewBindings;

public final class RidesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView tripsList;

  private RidesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView tripsList) {
    this.rootView = rootView;
    this.tripsList = tripsList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RidesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so bind gets the inflated root; attaching requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.rides_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RidesBinding bind(@NonNull View rootView) {
    // A missing required child leaves the block and is reported by its resource name.
    int id;
    missingId: {
      id = R.id.trips;
      RecyclerView tripsList = ViewBindings.findChildViewById(rootView, id);
      if (tripsList == null) {
        break missingId;
      }

      // The cast requires the fragment's root to be a LinearLayout, or ClassCastException is
      // thrown after the list is found.
      return new RidesBinding((LinearLayout) rootView, tripsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
