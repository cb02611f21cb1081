/*
 * Binds the activity_splash layout: a ConstraintLayout root with a logo, a custom logo in its own
 * FrameLayout, a reveal container, and a status row made of a CustomProgressBar and a TextView.
 * inflate builds the view tree and bind finds seven child ids before building the instance. The
 * first missing id ends bind with a NullPointerException naming it. Several field names differ
 * from their ids, for example customLogoContainer comes from flCustomLogoContainer and
 * revealContainer from flRevealContainer, so search by id when changing the layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;

public final class SplashBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView customLogo;

  @NonNull
  public final FrameLayout customLogoContainer;

  @NonNull
  public final FrameLayout revealContainer;

  @NonNull
  public final ImageView logo;

  /**
   * Not found by lookup: bind sets it to the root view itself, so it is the same object as
   * getRoot().
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CustomProgressBar statusCircularProgress;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView statusText;

  private SplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView customLogo,
      @NonNull FrameLayout customLogoContainer, @NonNull FrameLayout revealContainer,
      @NonNull ImageView logo, @NonNull ConstraintLayout contentLayout,
      @NonNull CustomProgressBar statusCircularProgress, @NonNull LinearLayout statusLayout,
      @NonNull TextView statusText) {
    this.rootView = rootView;
    this.customLogo = customLogo;
    this.customLogoContainer = customLogoContainer;
    this.revealContainer = revealContainer;
    this.logo = logo;
    this.contentLayout = contentLayout;
    this.statusCircularProgress = statusCircularProgress;
    this.statusLayout = statusLayout;
    this.statusText = statusText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, which leaves the caller to place getRoot() in a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Returns the inflated root rather than parent because false is passed; addView runs only on
    // request and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run custom_logo, flCustomLogoContainer, flRevealContainer and logo, then the three
    // status ids. For example, if logo and status_text are both missing, the message names logo
    // only.
    missingId: {
      id = R.id.custom_logo;
      ImageView customLogo = ViewBindings.findChildViewById(rootView, id);
      if (customLogo == null) {
        break missingId;
      }

      id = R.id.flCustomLogoContainer;
      FrameLayout customLogoContainer = ViewBindings.findChildViewById(rootView, id);
      if (customLogoContainer == null) {
        break missingId;
      }

      id = R.id.flRevealContainer;
      FrameLayout revealContainer = ViewBindings.findChildViewById(rootView, id);
      if (revealContainer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // This cast runs only after the first four views were found, so a wrong root type shows up
      // as ClassCastException only in that case.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.status_circular_progress;
      CustomProgressBar statusCircularProgress = ViewBindings.findChildViewById(rootView, id);
      if (statusCircularProgress == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      return new SplashBinding((ConstraintLayout) rootView, customLogo, customLogoContainer,
          revealContainer, logo, contentLayout, statusCircularProgress, statusLayout, statusText);
    }
    // getResourceName turns the int id back into its package:type/entry name for the message. The
    // name is taken from whichever id the last lookup used.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
