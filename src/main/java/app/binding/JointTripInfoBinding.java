/*
 * Builds a holder for the trip-info screen's views. inflate creates the layout with no parent and
 * passes it to bind, which looks up all nineteen children by id, fails on the first one absent and
 * casts each to its field type. The fields are final, so a binding keeps the same views for its
 * whole life, and callers reach the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;

/**
 * Binds the ConstraintLayout root of R.layout.activity_joint_trip_info (a joint trip's details: route,
 * price, driver, car, seats; its booking button and, once booked, calling the driver, the chat,
 * support and leaving). All children are required.
 */
public final class JointTripInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView tvRoute;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvCar;

  @NonNull
  public final TextView tvSeats;

  @NonNull
  public final Button bBook;

  @NonNull
  public final PriravikProgressBar loader;

  @NonNull
  public final TextView tvPoints;

  @NonNull
  public final TextView tvPriceComment;

  @NonNull
  public final ImageView ivDriverPhoto;

  @NonNull
  public final TextView tvDriverName;

  @NonNull
  public final TextView tvDriverRating;

  @NonNull
  public final TextView tvDetailsTitle;

  @NonNull
  public final TextView tvDetailsText;

  @NonNull
  public final Button bCall;

  @NonNull
  public final Button bChat;

  @NonNull
  public final Button bFeedback;

  @NonNull
  public final Button bLeave;

  private JointTripInfoBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialToolbar toolbar,
      @NonNull LinearLayout content, @NonNull TextView tvRoute, @NonNull TextView tvPrice,
      @NonNull TextView tvCar, @NonNull TextView tvSeats, @NonNull Button bBook,
      @NonNull PriravikProgressBar loader, @NonNull TextView tvPoints, @NonNull TextView tvPriceComment,
      @NonNull ImageView ivDriverPhoto, @NonNull TextView tvDriverName, @NonNull TextView tvDriverRating,
      @NonNull TextView tvDetailsTitle, @NonNull TextView tvDetailsText, @NonNull Button bCall,
      @NonNull Button bChat, @NonNull Button bFeedback, @NonNull Button bLeave) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.content = content;
    this.tvRoute = tvRoute;
    this.tvPrice = tvPrice;
    this.tvCar = tvCar;
    this.tvSeats = tvSeats;
    this.bBook = bBook;
    this.loader = loader;
    this.tvPoints = tvPoints;
    this.tvPriceComment = tvPriceComment;
    this.ivDriverPhoto = ivDriverPhoto;
    this.tvDriverName = tvDriverName;
    this.tvDriverRating = tvDriverRating;
    this.tvDetailsTitle = tvDetailsTitle;
    this.tvDetailsText = tvDetailsText;
    this.bCall = bCall;
    this.bChat = bChat;
    this.bFeedback = bFeedback;
    this.bLeave = bLeave;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JointTripInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no ViewGroup to build layout params from, so the root's
    // own layout_ attributes are not applied; the view comes back unattached.
    return bind(inflater.inflate(R.layout.activity_joint_trip_info, null, false));
  }

  @NonNull
  public static JointTripInfoBinding bind(@NonNull View rootView) {
    // Order matters: the constructor call below reads views by position, so entry i here must
    // match the type cast at views[i], and inserting an id shifts every later index.
    int[] ids = {R.id.toolbar, R.id.content, R.id.tvRoute, R.id.tvPrice, R.id.tvCar, R.id.tvSeats,
        R.id.bBook, R.id.loader, R.id.tvPoints, R.id.tvPriceComment, R.id.ivDriverPhoto, R.id.tvDriverName,
        R.id.tvDriverRating, R.id.tvDetailsTitle, R.id.tvDetailsText, R.id.bCall, R.id.bChat, R.id.bFeedback,
        R.id.bLeave};
    View[] views = new View[ids.length];
    // Lookup stops at the first missing id; e.g. if bCall (index 15) is absent, the message names
    // it and bChat through bLeave are never searched.
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // getResourceName gives the full "package:id/name" form of the failing id for the message.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The root cast throws ClassCastException if bind gets a view that is not a ConstraintLayout;
    // likewise each positional cast fails if the child with that id has another class.
    return new JointTripInfoBinding((ConstraintLayout) rootView, (MaterialToolbar) views[0],
        (LinearLayout) views[1], (TextView) views[2], (TextView) views[3], (TextView) views[4],
        (TextView) views[5], (Button) views[6], (PriravikProgressBar) views[7], (TextView) views[8],
        (TextView) views[9], (ImageView) views[10], (TextView) views[11], (TextView) views[12],
        (TextView) views[13], (TextView) views[14], (Button) views[15], (Button) views[16], (Button) views[17],
        (Button) views[18]);
  }
}
