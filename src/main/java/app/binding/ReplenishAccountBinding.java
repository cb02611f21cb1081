/*
 * Binds fragment_replenish_account, a LinearLayout root holding an amount field, an input layout,
 * a description, a done button and an inner panel. inflate inflates detached, optionally attaches
 * by hand, then calls bind. bind resolves the five children by id in a fixed order and throws a
 * NullPointerException naming the first one missing. It constructs the binding only when all five
 * are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CurrencyEditText;
import com.priravik.priravik.ui.widgets.TextAccentButton;

import androidx.viewbinding.ViewBindings;

public final class ReplenishAccountBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CurrencyEditText amountInput;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextAccentButton doneButton;

  /**
   * Unlike the root, this LinearLayout is a child found under R.id.replenish_panel, so panel and
   * getRoot() are distinct views.
   */
  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final TextInputLayout sumLayout;

  private ReplenishAccountBinding(@NonNull LinearLayout rootView,
      @NonNull CurrencyEditText amountInput, @NonNull TextView descriptionText,
      @NonNull TextAccentButton doneButton, @NonNull LinearLayout panel,
      @NonNull TextInputLayout sumLayout) {
    this.rootView = rootView;
    this.amountInput = amountInput;
    this.descriptionText = descriptionText;
    this.doneButton = doneButton;
    this.panel = panel;
    this.sumLayout = sumLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplenishAccountBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. Attaching happens through addView afterwards, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_replenish_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReplenishAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.etReplenishSum;
      CurrencyEditText amountInput = ViewBindings.findChildViewById(rootView, id);
      if (amountInput == null) {
        break missingId;
      }

      id = R.id.replenish_description;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.replenish_done;
      TextAccentButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.replenish_panel;
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.tilReplenishSum;
      TextInputLayout sumLayout = ViewBindings.findChildViewById(rootView, id);
      if (sumLayout == null) {
        break missingId;
      }

      // The root cast runs last, so with a non-LinearLayout root all five lookups still happen
      // before ClassCastException is thrown.
      return new ReplenishAccountBinding((LinearLayout) rootView, amountInput, descriptionText,
          doneButton, panel, sumLayout);
    }
    // Example: a layout lacking both replenish_done and tilReplenishSum reports only
    // replenish_done, because it is looked up earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
