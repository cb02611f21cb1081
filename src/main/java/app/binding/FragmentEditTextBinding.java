/*
 * Binds fragment_edit_text, a LinearLayout root with an action button, a text input, a
 * TextInputLayout and an included header. inflate inflates detached, optionally attaches by hand,
 * and hands the root to bind. bind resolves bAction, etText, header and tilText in that order. It
 * wraps the header in HeaderBinding and throws on the first id it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

import androidx.viewbinding.ViewBindings;

public final class FragmentEditTextBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextAccentButton actionButton;

  @NonNull
  public final TextInputEditText textInput;

  /**
   * Nested binding for the included header, built by HeaderBinding.bind from the view found under
   * R.id.header.
   */
  @NonNull
  public final HeaderBinding headerBinding;

  @NonNull
  public final TextInputLayout textLayout;

  private FragmentEditTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextAccentButton actionButton, @NonNull TextInputEditText textInput,
      @NonNull HeaderBinding headerBinding, @NonNull TextInputLayout textLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.textInput = textInput;
    this.headerBinding = headerBinding;
    this.textLayout = textLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditTextBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent never reaches the inflater. Passing false there returns the layout's own
    // LinearLayout root, which bind then casts.
    View root = inflater.inflate(R.layout.fragment_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bAction;
      TextAccentButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.etText;
      TextInputEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.header;
      // The header is resolved before tilText, so HeaderBinding.bind runs even if tilText later
      // turns out to be missing and the call throws.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderBinding binding_header = HeaderBinding.bind(header);

      id = R.id.tilText;
      TextInputLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other root type gives ClassCastException here, after
      // all four ids have been found.
      return new FragmentEditTextBinding((LinearLayout) rootView, actionButton, textInput,
          binding_header, textLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
