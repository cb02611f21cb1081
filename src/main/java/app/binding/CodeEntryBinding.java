/*
 * Wraps an already inflated ConstraintLayout that holds an OtpView and a tip TextView, exposing
 * both as final fields. There is no inflate here, so callers get the root elsewhere and pass it to
 * bind.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.mukeshsolanki.OtpView;
import com.priravik.base.R;

public final class CodeEntryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OtpView pvCode;

  @NonNull
  public final TextView tvTip;

  private CodeEntryBinding(@NonNull ConstraintLayout rootView, @NonNull OtpView pvCode,
      @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.pvCode = pvCode;
    this.tvTip = tvTip;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CodeEntryBinding bind(@NonNull View rootView) {
    int id;
    // pvCode is checked before tvTip, so if both are missing the error names pvCode. A view of the
    // wrong type at either id fails with ClassCastException instead.
    missingId: {
      id = R.id.pvCode;
      OtpView pvCode = ViewBindings.findChildViewById(rootView, id);
      if (pvCode == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new CodeEntryBinding((ConstraintLayout) rootView, pvCode, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
