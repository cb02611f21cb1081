/*
 * Wraps an existing view_options_footer hierarchy. bind casts the given root to LinearLayout, and
 * the constructor fetches the eight children by id in one pass, with no separate inflate step.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.feature.phones.PhoneEditText;

/** Binds R.layout.view_options_footer (comment, other person's phone) inside the additional options screen. */
public final class OptionsFooterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView footerLabel;

  @NonNull
  public final TextInputLayout commentLayout;

  @NonNull
  public final TextInputEditText commentEdit;

  @NonNull
  public final TextView tariffFlagView;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final PhoneEditText phoneEdit;

  @NonNull
  public final TextView loginRequiredView;

  @NonNull
  public final Button testOrderButton;

  /**
   * Each findViewById searches the root's whole subtree, the root included, and its generic result
   * is cast to the field's type on assignment, so a child with a matching id but another class
   * throws ClassCastException.
   */
  private OptionsFooterBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.footerLabel = rootView.findViewById(R.id.footerLabel);
    this.commentLayout = rootView.findViewById(R.id.commentLayout);
    this.commentEdit = rootView.findViewById(R.id.commentEdit);
    this.tariffFlagView = rootView.findViewById(R.id.tariffFlagView);
    this.phoneLayout = rootView.findViewById(R.id.phoneLayout);
    this.phoneEdit = rootView.findViewById(R.id.phoneEdit);
    this.loginRequiredView = rootView.findViewById(R.id.loginRequiredView);
    this.testOrderButton = rootView.findViewById(R.id.testOrderButton);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionsFooterBinding bind(@NonNull View rootView) {
    // Passing a view that is not a LinearLayout throws ClassCastException before any child is
    // looked up.
    return new OptionsFooterBinding((LinearLayout) rootView);
  }
}
