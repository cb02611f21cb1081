/*
 * Binds the price screen: an order button, a progress bar used as the loader, a NumberPicker for
 * the price and a title. inflate builds fragment_price with or without a parent and passes its
 * root to bind. bind finds the four children in order under a ConstraintLayout root. The first
 * absent id raises a NullPointerException that carries its resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;
import com.priravik.priravik.ui.widgets.TextAccentButton;
import com.priravik.priravik.ui.widgets.number_picker.NumberPicker;

/**
 * Binding for fragment_price. Its loader is a PriravikProgressBar taken directly, not an included
 * layout wrapped in LoaderBinding as in the bindings that use the same loader id.
 */
public final class FragmentPriceBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextAccentButton orderButton;

  @NonNull
  public final PriravikProgressBar loader;

  @NonNull
  public final NumberPicker priceNumberPicker;

  @NonNull
  public final TextView title;

  private FragmentPriceBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextAccentButton orderButton, @NonNull PriravikProgressBar loader,
      @NonNull NumberPicker priceNumberPicker, @NonNull TextView title) {
    this.rootView = rootView;
    this.orderButton = orderButton;
    this.loader = loader;
    this.priceNumberPicker = priceNumberPicker;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPriceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root has no layout params from a container until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPriceBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the call returns this layout's root rather than parent.
    View root = inflater.inflate(R.layout.fragment_price, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPriceBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.bOrder;
      TextAccentButton orderButton = ViewBindings.findChildViewById(rootView, id);
      if (orderButton == null) {
        break missingId;
      }

      id = R.id.loader;
      // The view under this id is assigned directly as the progress bar, so a view of another type
      // under loader throws ClassCastException on this assignment rather than the missing-view
      // exception.
      PriravikProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.number_picker_price;
      NumberPicker priceNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (priceNumberPicker == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all four lookups succeed, so a wrong root type
      // surfaces here as ClassCastException.
      return new FragmentPriceBinding((ConstraintLayout) rootView, orderButton, loader,
          priceNumberPicker, title);
    }
    // For example, when number_picker_price is absent, the message ends in that entry's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
