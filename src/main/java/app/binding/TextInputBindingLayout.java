/*
 * Binds an already-inflated view tree holding a TextInputEditText and a TextInputLayout under a
 * FrameLayout root. Only bind is declared, and the private rootView has no accessor, so callers
 * use the two public fields. bind looks up etField first, then tilField, and throws a
 * NullPointerException naming the first absent ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;

import androidx.viewbinding.ViewBindings;

public final class TextInputBindingLayout {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText etField;

  @NonNull
  public final TextInputLayout tilField;

  private TextInputBindingLayout(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText etField, @NonNull TextInputLayout tilField) {
    this.rootView = rootView;
    this.etField = etField;
    this.tilField = tilField;
  }

  @NonNull
  public static TextInputBindingLayout bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      // If both etField and tilField are absent, only etField is reported, because the break
      // happens before tilField is looked up.
      id = R.id.etField;
      TextInputEditText etField = ViewBindings.findChildViewById(rootView, id);
      if (etField == null) {
        break missingId;
      }

      id = R.id.tilField;
      TextInputLayout tilField = ViewBindings.findChildViewById(rootView, id);
      if (tilField == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after both children
      // were found.
      return new TextInputBindingLayout((FrameLayout) rootView, etField, tilField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
