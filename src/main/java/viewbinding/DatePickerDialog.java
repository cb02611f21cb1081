/*
 * Binds the views of the date_picker_dialog layout to typed fields. inflate() inflates that layout
 * and passes its root to bind(). bind() looks up the title, message, OtpView and the included
 * buttons by id, and wraps the buttons in their own DialogButtonsBinding. If a lookup finds
 * nothing, bind() throws a NullPointerException naming that id, so a layout that loses one of
 * these ids fails at bind time.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.binding.DialogButtonsBinding;
import com.mukeshsolanki.OtpView;
import com.priravik.base.R;

/** Binding of date_picker_dialog: the code-entry dialog (title, message, code cells, buttons). */
public final class DatePickerDialog implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final OtpView otpView;

  @NonNull
  public final DialogButtonsBinding buttons;

  private DatePickerDialog(@NonNull LinearLayout rootView, @NonNull TextView titleView, @NonNull TextView messageView, @NonNull OtpView otpView, @NonNull DialogButtonsBinding buttons) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.messageView = messageView;
    this.otpView = otpView;
    this.buttons = buttons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatePickerDialog inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from one and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatePickerDialog inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only to build the root's layout params, and the attach is done by hand
    // below. With attachToParent true the parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.date_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatePickerDialog bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so after a break id holds the first id that was
    // not found, and the message below names it.
    missingId: {
      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.messageView;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.otpView;
      OtpView otpView = ViewBindings.findChildViewById(rootView, id);
      if (otpView == null) {
        break missingId;
      }

      id = R.id.buttons;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      DialogButtonsBinding binding_buttons = DialogButtonsBinding.bind(buttons);

      // The cast needs the layout's root to be a LinearLayout.
      return new DatePickerDialog((LinearLayout) rootView,
          titleView,
          messageView,
          otpView,
          binding_buttons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

