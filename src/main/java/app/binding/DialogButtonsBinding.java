/*
 * Gives typed access to three MaterialButtons inside a RelativeLayout root, with only a bind entry
 * point for a view tree built elsewhere. bind checks bNegative, bNeutral and bPositive in that
 * order and throws NullPointerException naming the first id it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.priravik.base.R;

public final class DialogButtonsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton bNegative;

  @NonNull
  public final MaterialButton bNeutral;

  @NonNull
  public final MaterialButton bPositive;

  @NonNull
  public final RelativeLayout rootLayout;

  private DialogButtonsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton bNegative, @NonNull MaterialButton bNeutral,
      @NonNull MaterialButton bPositive, @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.bNegative = bNegative;
    this.bNeutral = bNeutral;
    this.bPositive = bPositive;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bNegative;
      MaterialButton bNegative = ViewBindings.findChildViewById(rootView, id);
      if (bNegative == null) {
        break missingId;
      }

      id = R.id.bNeutral;
      MaterialButton bNeutral = ViewBindings.findChildViewById(rootView, id);
      if (bNeutral == null) {
        break missingId;
      }

      id = R.id.bPositive;
      MaterialButton bPositive = ViewBindings.findChildViewById(rootView, id);
      if (bPositive == null) {
        break missingId;
      }

      // rootLayout is the root view itself, taken by cast instead of by id lookup, so rootLayout
      // and getRoot() return the same object. A root that is not a RelativeLayout throws
      // ClassCastException here, before the constructor runs.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      return new DialogButtonsBinding((RelativeLayout) rootView, bNegative, bNeutral, bPositive,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
