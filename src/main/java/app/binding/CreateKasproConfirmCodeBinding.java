/*
 * Wraps the confirm-code fragment layout, rooted at a ConstraintLayout, holding an OtpView code
 * input, check and resend buttons, a progress bar, three text views, a scroll view, an inner
 * container and an included loader. Only the three-argument inflate exists; it inflates
 * unattached, optionally adds the root to the parent, then calls bind. bind resolves ten ids in
 * order and stops at the first missing one, throwing NullPointerException with that id's resource
 * name. Field names differ from layout ids, for example bCheckCode becomes checkCodeButton and
 * pvCode becomes codeInput.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.mukeshsolanki.OtpView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class CreateKasproConfirmCodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextAccentButton checkCodeButton;

  @NonNull
  public final MaterialButton resendButton;

  @NonNull
  public final ConstraintLayout rootContainer;

  /**
   * Holds a LoaderBinding, not a View: bind finds the view with id loader and wraps it with
   * LoaderBinding.bind, so the loader's views are reached through that binding.
   */
  @NonNull
  public final LoaderBinding loaderView;

  @NonNull
  public final CustomProgressBar checkCodeLoader;

  @NonNull
  public final OtpView codeInput;

  @NonNull
  public final AppCompatTextView codeHint;

  @NonNull
  public final AppCompatTextView info;

  @NonNull
  public final AppCompatTextView resendCodeTimer;

  @NonNull
  public final ScrollView scrollView;

  private CreateKasproConfirmCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextAccentButton checkCodeButton, @NonNull MaterialButton resendButton,
      @NonNull ConstraintLayout rootContainer, @NonNull LoaderBinding loaderView,
      @NonNull CustomProgressBar checkCodeLoader, @NonNull OtpView codeInput,
      @NonNull AppCompatTextView codeHint, @NonNull AppCompatTextView info,
      @NonNull AppCompatTextView resendCodeTimer, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.checkCodeButton = checkCodeButton;
    this.resendButton = resendButton;
    this.rootContainer = rootContainer;
    this.loaderView = loaderView;
    this.checkCodeLoader = checkCodeLoader;
    this.codeInput = codeInput;
    this.codeHint = codeHint;
    this.info = info;
    this.resendCodeTimer = resendCodeTimer;
    this.scrollView = scrollView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload here, so callers must pass parent and attachToParent;
   * with attachToParent true, parent must be non-null.
   */
  @NonNull
  public static CreateKasproConfirmCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView afterwards keeps the returned view the
    // inflated root rather than the parent, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_create_kaspro_confirm_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateKasproConfirmCodeBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Every lookup assigns id first, so a break leaves id naming the absent view; views after it
    // are never searched.
    missingId: {
      id = R.id.bCheckCode;
      TextAccentButton checkCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (checkCodeButton == null) {
        break missingId;
      }

      id = R.id.bResend;
      MaterialButton resendButton = ViewBindings.findChildViewById(rootView, id);
      if (resendButton == null) {
        break missingId;
      }

      id = R.id.clRootContainer;
      ConstraintLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.loader;
      View loaderView = ViewBindings.findChildViewById(rootView, id);
      if (loaderView == null) {
        break missingId;
      }
      // The loader is bound as soon as it is found, so a fault inside the included loader layout
      // surfaces before pbCheckCodeLoader and the later ids are looked up.
      LoaderBinding binding_loaderView = LoaderBinding.bind(loaderView);

      id = R.id.pbCheckCodeLoader;
      CustomProgressBar checkCodeLoader = ViewBindings.findChildViewById(rootView, id);
      if (checkCodeLoader == null) {
        break missingId;
      }

      id = R.id.pvCode;
      OtpView codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.tvCodeHint;
      AppCompatTextView codeHint = ViewBindings.findChildViewById(rootView, id);
      if (codeHint == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      AppCompatTextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.tvResendCodeTimer;
      AppCompatTextView resendCodeTimer = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeTimer == null) {
        break missingId;
      }

      id = R.id.vScroll;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout; every child lookup has
      // already succeeded by this point.
      return new CreateKasproConfirmCodeBinding((ConstraintLayout) rootView, checkCodeButton,
          resendButton, rootContainer, binding_loaderView, checkCodeLoader, codeInput, codeHint, info,
          resendCodeTimer, scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
