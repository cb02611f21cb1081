/*
 * Holds typed references to the views of the driver-confirmation layout so callers can reach them
 * without repeated id lookups. The inflate overloads inflate that layout resource and pass its
 * root to bind; callers that already have the view tree can call bind directly. bind looks up each
 * required child by id and wraps the included code-entry view in its own binding. The object is
 * built only when every lookup succeeds; otherwise bind throws. The root must be a
 * ConstraintLayout, because bind casts it to one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.LogoImageVIew;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class ActivityConfirmDriverBinding {
  /**
   * Kept private and returned by getRoot. It is the same view that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView additionalInfo;

  @NonNull
  public final TextAccentButton confirmButton;

  /**
   * Holds the nested binding for the included code-entry layout, not the included root view
   * itself.
   */
  @NonNull
  public final CodeEntryBinding confirmCode;

  @NonNull
  public final Barrier footerBarrier;

  @NonNull
  public final ShapeableImageView driverPhoto;

  @NonNull
  public final TextView driverInfo;

  @NonNull
  public final FrameLayout logoContainer;

  @NonNull
  public final LogoImageVIew logotype;

  @NonNull
  public final CustomProgressBar loadingBar;

  /**
   * Bound from the clSnackbarBorder id, not from an id matching this field name.
   */
  @NonNull
  public final CoordinatorLayout snackbarBorder;

  private ActivityConfirmDriverBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView additionalInfo, @NonNull TextAccentButton confirmButton,
      @NonNull CodeEntryBinding confirmCode, @NonNull Barrier footerBarrier,
      @NonNull ShapeableImageView driverPhoto, @NonNull TextView driverInfo,
      @NonNull FrameLayout logoContainer, @NonNull LogoImageVIew logotype,
      @NonNull CustomProgressBar loadingBar, @NonNull CoordinatorLayout snackbarBorder) {
    this.rootView = rootView;
    this.additionalInfo = additionalInfo;
    this.confirmButton = confirmButton;
    this.confirmCode = confirmCode;
    this.footerBarrier = footerBarrier;
    this.driverPhoto = driverPhoto;
    this.driverInfo = driverInfo;
    this.logoContainer = logoContainer;
    this.logotype = logotype;
    this.loadingBar = loadingBar;
    this.snackbarBorder = snackbarBorder;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmDriverBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmDriverBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. The parent is passed only so the root's layout
    // params are built from it, and attaching happens separately below. When attachToParent is
    // true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_confirm_driver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmDriverBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Each lookup first stores its id in id and breaks out of this labeled block on null. After a
    // break, id therefore names the first missing view in this lookup order, and the views after
    // it are never looked up. Reaching the return skips the throw.
    missingId: {
      id = R.id.bConfirm;
      TextAccentButton confirmButton = (TextAccentButton) ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.clSnackbarBorder;
      CoordinatorLayout snackbarBorder = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (snackbarBorder == null) {
        break missingId;
      }

      id = R.id.confirm_code;
      View confirmCode = ViewBindings.findChildViewById(rootView, id);
      if (confirmCode == null) {
        break missingId;
      }
      // The included view is wrapped as soon as it is found, so the binding stores a
      // CodeEntryBinding instead of the raw view.
      CodeEntryBinding binding_confirmCode = CodeEntryBinding.bind(confirmCode);

      id = R.id.flLogoPhoto;
      FrameLayout logoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (logoContainer == null) {
        break missingId;
      }

      id = R.id.footer_bottomBarrier;
      Barrier footerBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (footerBarrier == null) {
        break missingId;
      }

      id = R.id.ivDriverPhoto;
      ShapeableImageView driverPhoto = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (driverPhoto == null) {
        break missingId;
      }

      id = R.id.ivLogotype;
      LogoImageVIew logotype = (LogoImageVIew) ViewBindings.findChildViewById(rootView, id);
      if (logotype == null) {
        break missingId;
      }

      id = R.id.loading;
      CustomProgressBar loadingBar = (CustomProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.tvAdditionalInfo;
      TextView additionalInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (additionalInfo == null) {
        break missingId;
      }

      id = R.id.tvDriverInfo;
      TextView driverInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (driverInfo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a root that is not a
      // ConstraintLayout. The constructor arguments follow field order, not lookup order.
      return new ActivityConfirmDriverBinding((ConstraintLayout) rootView, additionalInfo,
          confirmButton, binding_confirmCode, footerBarrier, driverPhoto, driverInfo,
          logoContainer, logotype, loadingBar, snackbarBorder);
    }
    // Turns the numeric id of the failed lookup into its resource name, of the form
    // package:id/entry, so the exception message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
