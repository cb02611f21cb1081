/*
 * Wraps a payment methods panel layout rooted at a LinearLayout, holding a FrameLayout loader
 * container, a progress bar and a RecyclerView list. inflate inflates unattached, optionally adds
 * the root to the parent, then calls bind. bind looks up flLoaderContainer, pbSmallLoader and
 * rvPayments in that order and throws NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.CustomProgressBar;

public final class PaymentMethodsPanelBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout loaderContainer;

  /**
   * Found by searching from the root, not from loaderContainer, so the binding does not require it
   * to sit inside that container.
   */
  @NonNull
  public final CustomProgressBar smallLoader;

  @NonNull
  public final RecyclerView paymentsList;

  private PaymentMethodsPanelBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout loaderContainer, @NonNull CustomProgressBar smallLoader,
      @NonNull RecyclerView paymentsList) {
    this.rootView = rootView;
    this.loaderContainer = loaderContainer;
    this.smallLoader = smallLoader;
    this.paymentsList = paymentsList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentMethodsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the inflated root; with attachToParent true,
    // addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payment_methods_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentMethodsPanelBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // The label gives one exit for all three lookups, with id left holding the missing view's id.
    missingId: {
      id = R.id.flLoaderContainer;
      FrameLayout loaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.pbSmallLoader;
      CustomProgressBar smallLoader = ViewBindings.findChildViewById(rootView, id);
      if (smallLoader == null) {
        break missingId;
      }

      id = R.id.rvPayments;
      RecyclerView paymentsList = ViewBindings.findChildViewById(rootView, id);
      if (paymentsList == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout; all three children were found
      // by then.
      return new PaymentMethodsPanelBinding((LinearLayout) rootView, loaderContainer, smallLoader,
          paymentsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
