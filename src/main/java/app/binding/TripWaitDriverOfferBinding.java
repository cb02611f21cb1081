/*
 * Binds the inline wait-driver offer layout: a LinearLayout root with a title and a description
 * TextView. inflate builds the view tree, attaching it to the parent only on request, and hands
 * the root to bind. bind looks up both text views and either builds the binding or throws naming
 * the first view it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * The trip screen's inline wait-driver offer.
 */
public final class TripWaitDriverOfferBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvOfferTitle;

  @NonNull
  public final TextView tvOfferDescription;

  private TripWaitDriverOfferBinding(@NonNull LinearLayout rootView, @NonNull TextView tvOfferTitle, @NonNull TextView tvOfferDescription) {
    this.rootView = rootView;
    this.tvOfferTitle = tvOfferTitle;
    this.tvOfferDescription = tvOfferDescription;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripWaitDriverOfferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripWaitDriverOfferBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // A null parent, as the one-argument inflate passes, gives the root no layout params from a
    // parent; attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.view_trip_wait_driver_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripWaitDriverOfferBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    missingId: {
      id = R.id.tvOfferTitle;
      // findChildViewById searches below the root, not the root itself; a view with this id but of
      // another class fails the cast with ClassCastException.
      TextView tvOfferTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOfferTitle == null) {
        break missingId;
      }

      id = R.id.tvOfferDescription;
      TextView tvOfferDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvOfferDescription == null) {
        break missingId;
      }

      return new TripWaitDriverOfferBinding((LinearLayout) rootView, tvOfferTitle, tvOfferDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
