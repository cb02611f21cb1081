/*
 * Binds the views of a route list item. bind takes an already inflated row whose root is a
 * LinearLayout and looks up seven children by id, one after another. It returns them as final
 * fields. Only bind is offered, so the caller inflates the row and holds on to the root view
 * itself. The first id that is not found stops the lookups and is reported in a
 * NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class BoundRouteItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout boundPanel;

  @NonNull
  public final TextView boundTitle;

  @NonNull
  public final TextView dateTime;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View label;

  @NonNull
  public final FrameLayout remove;

  @NonNull
  public final TextView route;

  @NonNull
  public final TextView status;

  private BoundRouteItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout boundPanel,
      @NonNull TextView boundTitle, @NonNull TextView dateTime, @NonNull View label,
      @NonNull FrameLayout remove, @NonNull TextView route, @NonNull TextView status) {
    this.rootView = rootView;
    this.boundPanel = boundPanel;
    this.boundTitle = boundTitle;
    this.dateTime = dateTime;
    this.label = label;
    this.remove = remove;
    this.route = route;
    this.status = status;
  }

  @NonNull
  public static BoundRouteItemBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      // Each lookup runs only if all earlier ones succeeded; with both bound_title and status
      // absent, the exception names bound_title and status is never checked.
      id = R.id.bound_panel;
      LinearLayout boundPanel = ViewBindings.findChildViewById(rootView, id);
      if (boundPanel == null) {
        break missingId;
      }

      id = R.id.bound_title;
      TextView boundTitle = ViewBindings.findChildViewById(rootView, id);
      if (boundTitle == null) {
        break missingId;
      }

      id = R.id.date_time;
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.label;
      View label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.remove;
      FrameLayout remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.route;
      TextView route = ViewBindings.findChildViewById(rootView, id);
      if (route == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The cast runs after every lookup, so a root that is not a LinearLayout passes all seven
      // checks and then throws ClassCastException here.
      return new BoundRouteItemBinding((LinearLayout) rootView, boundPanel, boundTitle, dateTime,
          label, remove, route, status);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
