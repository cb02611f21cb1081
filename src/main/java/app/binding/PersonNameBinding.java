/*
 * Gives typed access to the dialog_person_name layout, which holds a header include, three pairs
 * of input layout and edit text, and an action button. inflate builds the tree and passes the root
 * to bind. bind looks up the eight children in layout order and builds the header's own binding
 * from the found view. Unlike several sibling bindings, it has only the three-argument inflate and
 * does not implement ViewBinding, so callers always pass a parent and a flag and read the root
 * through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/**
 * Binding for dialog_person_name: the header include, three name fields and the action button.
 */
public final class PersonNameBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HeaderBinding header;

  @NonNull
  public final TextInputLayout tilName;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputLayout tilSurname;

  @NonNull
  public final TextInputEditText etSurname;

  @NonNull
  public final TextInputLayout tilPatronymic;

  @NonNull
  public final TextInputEditText etPatronymic;

  @NonNull
  public final TextAccentButton btnAction;

  private PersonNameBinding(@NonNull LinearLayout rootView, @NonNull HeaderBinding header, @NonNull TextInputLayout tilName, @NonNull TextInputEditText etName, @NonNull TextInputLayout tilSurname, @NonNull TextInputEditText etSurname, @NonNull TextInputLayout tilPatronymic, @NonNull TextInputEditText etPatronymic, @NonNull TextAccentButton btnAction) {
    this.rootView = rootView;
    this.header = header;
    this.tilName = tilName;
    this.etName = etName;
    this.tilSurname = tilSurname;
    this.etSurname = etSurname;
    this.tilPatronymic = tilPatronymic;
    this.etPatronymic = etPatronymic;
    this.btnAction = btnAction;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No one-argument overload exists; callers without a parent pass null and false.
   */
  @NonNull
  public static PersonNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true, because the addView
    // below does that and a second attach would fail.
    View root = inflater.inflate(R.layout.dialog_person_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonNameBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      id = R.id.header;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      // The header binding is built only after its view is found, so HeaderBinding.bind never
      // receives null.
      HeaderBinding header = HeaderBinding.bind(headerView);

      // Each input layout and its edit text are looked up separately from the root, each by its
      // own ID, not through the surrounding TextInputLayout.
      id = R.id.tilName;
      TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.tilSurname;
      TextInputLayout tilSurname = ViewBindings.findChildViewById(rootView, id);
      if (tilSurname == null) {
        break missingId;
      }

      id = R.id.etSurname;
      TextInputEditText etSurname = ViewBindings.findChildViewById(rootView, id);
      if (etSurname == null) {
        break missingId;
      }

      id = R.id.tilPatronymic;
      TextInputLayout tilPatronymic = ViewBindings.findChildViewById(rootView, id);
      if (tilPatronymic == null) {
        break missingId;
      }

      id = R.id.etPatronymic;
      TextInputEditText etPatronymic = ViewBindings.findChildViewById(rootView, id);
      if (etPatronymic == null) {
        break missingId;
      }

      id = R.id.btnAction;
      TextAccentButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Every field is non-null at this
      // point because each lookup has been checked.
      return new PersonNameBinding((LinearLayout) rootView, header, tilName, etName, tilSurname, etSurname, tilPatronymic, etPatronymic, btnAction);
    }
    // getResourceName turns the int ID into its resource name for the message. For example, if
    // etSurname is absent, the four earlier lookups pass and the exception names etSurname.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
