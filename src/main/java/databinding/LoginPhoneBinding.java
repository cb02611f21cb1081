/*
 * Collects the fourteen named views of the phone login layout into one object, with the root
 * FrameLayout kept private behind getRoot. Callers go through inflate, which inflates the layout
 * and forwards its root to bind, or they call bind themselves on an existing root. bind looks up
 * each child under the root in a fixed order, from the scroll view down to the snackbar container,
 * and throws on the first that is absent, so a returned binding holds no null view. The
 * one-argument inflate is a shorthand that builds a detached root with no parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.feature.phones.PhoneEditText;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/**
 * Implementing ViewBinding lets code that works on any binding reach the root through getRoot
 * without knowing this type.
 */
public final class LoginPhoneBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextInputLayout tilCountry;

  @NonNull
  public final TextView tvCountry;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final PhoneEditText etPhone;

  @NonNull
  public final TextInputLayout tilPromoCode;

  @NonNull
  public final TextInputEditText etPromoCode;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextAccentButton btnNext;

  @NonNull
  public final ProgressBar nextProgress;

  @NonNull
  public final TextView tvTerms;

  @NonNull
  public final CoordinatorLayout snackbarContainer;

  /**
   * Only bind calls this constructor, after every argument has been found non-null; the argument
   * order must match the order used in the call at the end of bind.
   */
  private LoginPhoneBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView scrollView, @NonNull TextView tvTitle, @NonNull TextView tvSubtitle, @NonNull TextInputLayout tilCountry, @NonNull TextView tvCountry, @NonNull TextInputLayout tilPhone, @NonNull PhoneEditText etPhone, @NonNull TextInputLayout tilPromoCode, @NonNull TextInputEditText etPromoCode, @NonNull ProgressBar progressBar, @NonNull TextAccentButton btnNext, @NonNull ProgressBar nextProgress, @NonNull TextView tvTerms, @NonNull CoordinatorLayout snackbarContainer) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.tilCountry = tilCountry;
    this.tvCountry = tvCountry;
    this.tilPhone = tilPhone;
    this.etPhone = etPhone;
    this.tilPromoCode = tilPromoCode;
    this.etPromoCode = etPromoCode;
    this.progressBar = progressBar;
    this.btnNext = btnNext;
    this.nextProgress = nextProgress;
    this.tvTerms = tvTerms;
    this.snackbarContainer = snackbarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no parent-derived layout params and is
    // returned unattached, so the caller adds it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginPhoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with attachToRoot false yields layout params fit for parent while
    // still returning the layout's own root; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.login_phone, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginPhoneBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block acts as a single exit: id is set before each lookup, so any break leaves
    // it naming the view that was missing.
    missingId: {
      id = R.id.scroll_view;
      // ViewBindings.findChildViewById searches the views beneath rootView, not rootView itself,
      // so the root's own id is never matched here.
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.til_country;
      TextInputLayout tilCountry = ViewBindings.findChildViewById(rootView, id);
      if (tilCountry == null) {
        break missingId;
      }

      id = R.id.tv_country;
      TextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.til_phone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.et_phone;
      PhoneEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.til_promo_code;
      TextInputLayout tilPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (tilPromoCode == null) {
        break missingId;
      }

      id = R.id.et_promo_code;
      TextInputEditText etPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (etPromoCode == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.btn_next;
      TextAccentButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.next_progress;
      ProgressBar nextProgress = ViewBindings.findChildViewById(rootView, id);
      if (nextProgress == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      id = R.id.snackbar_container;
      CoordinatorLayout snackbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; a different root type
      // fails here with ClassCastException even when all fourteen children were found.
      return new LoginPhoneBinding((FrameLayout) rootView,
          scrollView,
          tvTitle,
          tvSubtitle,
          tilCountry,
          tvCountry,
          tilPhone,
          etPhone,
          tilPromoCode,
          etPromoCode,
          progressBar,
          btnNext,
          nextProgress,
          tvTerms,
          snackbarContainer);
    }
    // Worked example: if only tv_terms is missing, the first twelve lookups succeed, id ends as
    // R.id.tv_terms, and the message is "Missing required view with ID: " plus that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

