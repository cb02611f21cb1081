/*
 * Builds a holder for the login code screen's nine required children under a FrameLayout root.
 * Both inflate overloads end in bind, which checks each child in a fixed order inside a labeled
 * block. Any miss breaks out of the block with id still set to the failing lookup, and the code
 * after the block turns that id into the exception message.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mukeshsolanki.OtpView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class LoginCodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final FrameLayout inputContainer;

  @NonNull
  public final OtpView pvCode;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvResendTimer;

  @NonNull
  public final TextAccentButton bResend;

  @NonNull
  public final Button bHelp;

  @NonNull
  public final View snackbarAnchor;

  private LoginCodeBinding(@NonNull FrameLayout rootView, @NonNull NestedScrollView scrollView, @NonNull TextView tvTitle, @NonNull FrameLayout inputContainer, @NonNull OtpView pvCode, @NonNull TextView tvError, @NonNull TextView tvResendTimer, @NonNull TextAccentButton bResend, @NonNull Button bHelp, @NonNull View snackbarAnchor) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.tvTitle = tvTitle;
    this.inputContainer = inputContainer;
    this.pvCode = pvCode;
    this.tvError = tvError;
    this.tvResendTimer = tvResendTimer;
    this.bResend = bResend;
    this.bHelp = bHelp;
    this.snackbarAnchor = snackbarAnchor;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root rather than the parent;
    // the parent still supplies layout params, and adding happens below.
    View root = inflater.inflate(R.layout.login_code, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; the one-argument overload passes
      // null and false, so it never gets here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step assigns id before its lookup so that a break from any later check reports the
      // right view; e.g. a missing b_help leaves id equal to R.id.b_help.
      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.input_container;
      FrameLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      id = R.id.pv_code;
      OtpView pvCode = ViewBindings.findChildViewById(rootView, id);
      if (pvCode == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_resend_timer;
      TextView tvResendTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvResendTimer == null) {
        break missingId;
      }

      id = R.id.b_resend;
      // The type comes from the declared variable, so a view with this id but another class throws
      // ClassCastException here instead of breaking out.
      TextAccentButton bResend = ViewBindings.findChildViewById(rootView, id);
      if (bResend == null) {
        break missingId;
      }

      id = R.id.b_help;
      Button bHelp = ViewBindings.findChildViewById(rootView, id);
      if (bHelp == null) {
        break missingId;
      }

      id = R.id.snackbar_anchor;
      // Typed only as View, so any kind of view with this id is accepted.
      View snackbarAnchor = ViewBindings.findChildViewById(rootView, id);
      if (snackbarAnchor == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root cast requires a FrameLayout.
      return new LoginCodeBinding((FrameLayout) rootView,
          scrollView,
          tvTitle,
          inputContainer,
          pvCode,
          tvError,
          tvResendTimer,
          bResend,
          bHelp,
          snackbarAnchor);
    }
    // Reached only through a break, since the block otherwise returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
