/*
 * Binds the fragment_search_joint_trip layout. Its children are three buttons, a picture, three
 * RoutePointView fields for date, from and to, and a title, all inside a LinearLayout root.
 * inflate builds the tree and hands it to bind. bind looks up eight children in a fixed order and
 * takes the root itself as the container field. The first absent child stops binding with a
 * NullPointerException carrying that child's resource name. rootView and container therefore
 * always refer to the same LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.RoutePointView;
import com.priravik.priravik.ui.widgets.TextAccentButton;

import androidx.viewbinding.ViewBindings;

public final class SearchJointTripBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton bGoToDriverApp;

  @NonNull
  public final TextAccentButton bSearch;

  @NonNull
  public final FloatingActionButton bSwap;

  @NonNull
  public final AppCompatImageView ivPicture;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RoutePointView rpvDate;

  @NonNull
  public final RoutePointView rpvFrom;

  @NonNull
  public final RoutePointView rpvTo;

  @NonNull
  public final TextView tvTitle;

  private SearchJointTripBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton bGoToDriverApp, @NonNull TextAccentButton bSearch,
      @NonNull FloatingActionButton bSwap, @NonNull AppCompatImageView ivPicture,
      @NonNull LinearLayout container, @NonNull RoutePointView rpvDate,
      @NonNull RoutePointView rpvFrom, @NonNull RoutePointView rpvTo, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bGoToDriverApp = bGoToDriverApp;
    this.bSearch = bSearch;
    this.bSwap = bSwap;
    this.ivPicture = ivPicture;
    this.container = container;
    this.rpvDate = rpvDate;
    this.rpvFrom = rpvFrom;
    this.rpvTo = rpvTo;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchJointTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params. Attaching is done by addView, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_search_joint_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchJointTripBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // id is reassigned before each lookup, so after a break it holds exactly the ID that was not
    // found.
    missingId: {
      id = R.id.bGoToDriverApp;
      MaterialButton bGoToDriverApp = ViewBindings.findChildViewById(rootView, id);
      if (bGoToDriverApp == null) {
        break missingId;
      }

      id = R.id.bSearch;
      TextAccentButton bSearch = ViewBindings.findChildViewById(rootView, id);
      if (bSearch == null) {
        break missingId;
      }

      id = R.id.bSwap;
      // The generic lookup casts on assignment, so a view of a different class under bSwap fails
      // with ClassCastException instead of the missing-ID error.
      FloatingActionButton bSwap = ViewBindings.findChildViewById(rootView, id);
      if (bSwap == null) {
        break missingId;
      }

      id = R.id.ivPicture;
      AppCompatImageView ivPicture = ViewBindings.findChildViewById(rootView, id);
      if (ivPicture == null) {
        break missingId;
      }

      // container comes from the root, not from a lookup. The cast sits between the ivPicture and
      // rpvDate lookups and throws if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      // The three RoutePointView children are checked date, then from, then to. If rpvFrom and
      // rpvTo are both absent, the message names rpvFrom.
      id = R.id.rpvDate;
      RoutePointView rpvDate = ViewBindings.findChildViewById(rootView, id);
      if (rpvDate == null) {
        break missingId;
      }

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

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The same root object fills both the rootView and the container parameters.
      return new SearchJointTripBinding((LinearLayout) rootView, bGoToDriverApp, bSearch, bSwap,
          ivPicture, container, rpvDate, rpvFrom, rpvTo, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
