/*
 * Binds the view_search_joint_trips_button layout, whose root is a CardView. Its children are a
 * content ConstraintLayout, an end area with a badge container, an icon and a CustomProgressBar,
 * plus a group icon and a text label. inflate builds the tree and delegates to bind, which checks
 * seven children in order and fails on the first absent one. The root is stored twice, as the
 * private rootView and as the public cardView field. No getRoot accessor is declared, so callers
 * reach the root through cardView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;

import androidx.viewbinding.ViewBindings;

public final class JointTripsButtonBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout clPointButtonContent;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FrameLayout flEndBadgeContainer;

  @NonNull
  public final FrameLayout flEndLayout;

  @NonNull
  public final AppCompatImageView ivEndIcon;

  @NonNull
  public final AppCompatImageView ivGroupIcon;

  @NonNull
  public final CustomProgressBar pbEndLoader;

  @NonNull
  public final TextView tvText;

  private JointTripsButtonBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout clPointButtonContent, @NonNull CardView cardView,
      @NonNull FrameLayout flEndBadgeContainer, @NonNull FrameLayout flEndLayout,
      @NonNull AppCompatImageView ivEndIcon, @NonNull AppCompatImageView ivGroupIcon,
      @NonNull CustomProgressBar pbEndLoader, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.clPointButtonContent = clPointButtonContent;
    this.cardView = cardView;
    this.flEndBadgeContainer = flEndBadgeContainer;
    this.flEndLayout = flEndLayout;
    this.ivEndIcon = ivEndIcon;
    this.ivGroupIcon = ivGroupIcon;
    this.pbEndLoader = pbEndLoader;
    this.tvText = tvText;
  }

  @NonNull
  public static JointTripsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching and lets it use parent only for layout params. The
    // addView below attaches instead, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_search_joint_trips_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JointTripsButtonBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // id tracks the latest lookup, so the error names the first missing child. For example, if
    // flEndLayout and tvText are both absent, only flEndLayout is reported.
    missingId: {
      id = R.id.clPointButtonContent;
      ConstraintLayout clPointButtonContent = ViewBindings.findChildViewById(rootView, id);
      if (clPointButtonContent == null) {
        break missingId;
      }

      // The cardView field is the root itself, not a child lookup. This cast runs between the
      // first and second lookups and throws ClassCastException if the root is not a CardView.
      CardView cardView = (CardView) rootView;

      id = R.id.flEndBadgeContainer;
      FrameLayout flEndBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (flEndBadgeContainer == null) {
        break missingId;
      }

      id = R.id.flEndLayout;
      FrameLayout flEndLayout = ViewBindings.findChildViewById(rootView, id);
      if (flEndLayout == null) {
        break missingId;
      }

      id = R.id.ivEndIcon;
      AppCompatImageView ivEndIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEndIcon == null) {
        break missingId;
      }

      id = R.id.ivGroupIcon;
      AppCompatImageView ivGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGroupIcon == null) {
        break missingId;
      }

      id = R.id.pbEndLoader;
      // findChildViewById is generic, so the assignment casts to CustomProgressBar. A view of
      // another class under this ID fails with ClassCastException rather than the missing-ID
      // error.
      CustomProgressBar pbEndLoader = ViewBindings.findChildViewById(rootView, id);
      if (pbEndLoader == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // The same root object is passed both as rootView and as cardView.
      return new JointTripsButtonBinding((CardView) rootView, clPointButtonContent, cardView,
          flEndBadgeContainer, flEndLayout, ivEndIcon, ivGroupIcon, pbEndLoader, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
