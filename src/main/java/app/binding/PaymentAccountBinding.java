/*
 * Wraps the payment_account layout so callers get typed references to its views instead of looking
 * each one up. inflate builds the view tree from the layout resource and passes its root to bind.
 * bind finds the toolbar include, the fragment container and the loader include by ID, and stops
 * at the first one it cannot find. The object it returns holds the root and those views, and the
 * root also serves as the coordinator field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

public final class PaymentAccountBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final AppBarToolbarBinding toolbarLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LoaderBinding progressLayout;

  private PaymentAccountBinding(@NonNull CoordinatorLayout rootView, @NonNull CoordinatorLayout coordinator, @NonNull AppBarToolbarBinding toolbarLayout, @NonNull FrameLayout fragmentContainer, @NonNull LoaderBinding progressLayout) {
    this.rootView = rootView;
    this.coordinator = coordinator;
    this.toolbarLayout = toolbarLayout;
    this.fragmentContainer = fragmentContainer;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaymentAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater gets parent only for layout params and is told not to attach, so attaching
    // happens solely through the addView below; attachToParent true with a null parent fails
    // there.
    View root = inflater.inflate(R.layout.payment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      AppBarToolbarBinding binding_toolbarLayout = AppBarToolbarBinding.bind(toolbarLayout);

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      LoaderBinding binding_progressLayout = LoaderBinding.bind(progressLayout);

      // The root is passed twice, once for rootView and once for coordinator, and the cast throws
      // ClassCastException if the layout's root is not a CoordinatorLayout.
      return new PaymentAccountBinding((CoordinatorLayout) rootView,
          (CoordinatorLayout) rootView,
          binding_toolbarLayout,
          fragmentContainer,
          binding_progressLayout);
    }
    // id still holds the ID of the lookup that failed. For example, with toolbar_layout present
    // but fragment_container absent, the message names fragment_container and progress_layout is
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
