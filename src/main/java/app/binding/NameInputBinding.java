/*
 * Holds typed references for a name-entry section with a text input field, its layout wrapper and
 * a color-circle list, under a LinearLayout root. Only bind is offered, with no inflate or
 * getRoot, so callers supply an inflated view and reach the root through the container field. bind
 * resolves the children by id and throws naming the first missing one.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;

public final class NameInputBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as the private rootView. It is the only public handle to the root, since there
   * is no getRoot.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final RecyclerView colorCircles;

  @NonNull
  public final TextInputLayout nameLayout;

  private NameInputBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText nameEditText,
      @NonNull LinearLayout container, @NonNull RecyclerView colorCircles,
      @NonNull TextInputLayout nameLayout) {
    this.rootView = rootView;
    this.container = container;
    this.nameEditText = nameEditText;
    this.colorCircles = colorCircles;
    this.nameLayout = nameLayout;
  }

  @NonNull
  public static NameInputBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // etName is checked first, then rvColorCircles, then tilName. id holds the last attempted id
    // when a lookup fails.
    missingId: {
      id = R.id.etName;
      TextInputEditText nameEditText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      // No lookup is done here. The root is reused as container, so it must be a LinearLayout or
      // the cast throws.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.rvColorCircles;
      RecyclerView colorCircles = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (colorCircles == null) {
        break missingId;
      }

      id = R.id.tilName;
      TextInputLayout nameLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      // The constructor takes nameEditText before container, which differs from the field order,
      // so positional arguments must match the parameter list.
      return new NameInputBinding((LinearLayout) rootView, nameEditText, container, colorCircles,
          nameLayout);
    }
    // The missing view's id is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
