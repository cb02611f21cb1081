/*
 * Wraps an order_service_details hierarchy with a LinearLayout root. bind looks up seven required
 * children in a fixed order, stops at the first missing one with an exception naming it, and
 * otherwise passes them all to the constructor.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.feature.phones.PhoneEditText;

/**
 * Holds the views of order_service_details: the comment, another rider's phone and the debug
 * test-order button. Only an existing hierarchy can be bound.
 */
public final class OrderServiceDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bTestOrder;

  @NonNull
  public final TextInputEditText etComment;

  @NonNull
  public final PhoneEditText etPhone;

  @NonNull
  public final TextInputLayout tilComment;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextView tvCommentTitle;

  @NonNull
  public final TextView tvPhoneTitle;

  private OrderServiceDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button bTestOrder,
      @NonNull TextInputEditText etComment, @NonNull PhoneEditText etPhone,
      @NonNull TextInputLayout tilComment, @NonNull TextInputLayout tilPhone,
      @NonNull TextView tvCommentTitle, @NonNull TextView tvPhoneTitle) {
    this.rootView = rootView;
    this.bTestOrder = bTestOrder;
    this.etComment = etComment;
    this.etPhone = etPhone;
    this.tilComment = tilComment;
    this.tilPhone = tilPhone;
    this.tvCommentTitle = tvCommentTitle;
    this.tvPhoneTitle = tvPhoneTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** Throws NullPointerException naming the first required child that is missing. */
  @NonNull
  public static OrderServiceDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checks run in this fixed order; e.g. with both etPhone and tilPhone absent, the message
      // names etPhone because it is checked first.
      id = R.id.bTestOrder;
      // The declared Button type is enforced by the assignment, so a view with this id but another
      // class throws ClassCastException rather than breaking to the error path.
      Button bTestOrder = ViewBindings.findChildViewById(rootView, id);
      if (bTestOrder == null) {
        break missingId;
      }

      id = R.id.etComment;
      TextInputEditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.etPhone;
      // Only a PhoneEditText, or a subclass of it, passes this assignment.
      PhoneEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.tilComment;
      // tilComment and etComment are looked up independently, so this code does not require one to
      // be nested inside the other.
      TextInputLayout tilComment = ViewBindings.findChildViewById(rootView, id);
      if (tilComment == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tvCommentTitle;
      TextView tvCommentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCommentTitle == null) {
        break missingId;
      }

      id = R.id.tvPhoneTitle;
      TextView tvPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root cast requires a LinearLayout.
      return new OrderServiceDetailsBinding((LinearLayout) rootView, bTestOrder, etComment, etPhone,
          tilComment, tilPhone, tvCommentTitle, tvPhoneTitle);
    }
    // id holds the last assigned value, which is the lookup that failed, and getResourceName turns
    // it into its "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
