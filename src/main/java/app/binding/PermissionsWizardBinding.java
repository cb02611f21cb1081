/*
 * Binds the permissions_wizard layout into typed fields: a step indicator, two image-preview
 * includes and two buttons. inflate creates the view tree from the resource, attaches it to a
 * parent only when asked, and always ends in bind. bind resolves the five children in a fixed
 * order and stops at the first missing one. The finished binding keeps the LinearLayout root, so
 * getRoot returns the same view that inflate produced.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.StepIndicatorView;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class PermissionsWizardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StepIndicatorView stepIndicator;

  @NonNull
  public final ImagePreviewBinding vCurrentPermission;

  @NonNull
  public final ImagePreviewBinding nextPermissionPage;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final TextAccentButton actionButton;

  private PermissionsWizardBinding(@NonNull LinearLayout rootView, @NonNull StepIndicatorView stepIndicator, @NonNull ImagePreviewBinding vCurrentPermission, @NonNull ImagePreviewBinding nextPermissionPage, @NonNull Button continueButton, @NonNull TextAccentButton actionButton) {
    this.rootView = rootView;
    this.stepIndicator = stepIndicator;
    this.vCurrentPermission = vCurrentPermission;
    this.nextPermissionPage = nextPermissionPage;
    this.continueButton = continueButton;
    this.actionButton = actionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionsWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionsWizardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching on its own, while parent still supplies the
    // root's layout params; the manual addView then attaches at most once.
    View root = inflater.inflate(R.layout.permissions_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionsWizardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.step_indicator;
      StepIndicatorView stepIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stepIndicator == null) {
        break missingId;
      }

      id = R.id.v_current_permission;
      View vCurrentPermission = ViewBindings.findChildViewById(rootView, id);
      if (vCurrentPermission == null) {
        break missingId;
      }
      // Each include gets its own ImagePreviewBinding, built from the view found under its own ID,
      // so the two preview fields wrap separate subtrees.
      ImagePreviewBinding binding_vCurrentPermission = ImagePreviewBinding.bind(vCurrentPermission);

      id = R.id.next_permission_page;
      View nextPermissionPage = ViewBindings.findChildViewById(rootView, id);
      if (nextPermissionPage == null) {
        break missingId;
      }
      ImagePreviewBinding binding_nextPermissionPage = ImagePreviewBinding.bind(nextPermissionPage);

      id = R.id.continue_button;
      // findChildViewById is generic, so the declared type here decides the cast; a view of
      // another class under continue_button throws ClassCastException rather than leaving the
      // field null.
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.action_button;
      TextAccentButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new PermissionsWizardBinding((LinearLayout) rootView,
          stepIndicator,
          binding_vCurrentPermission,
          binding_nextPermissionPage,
          continueButton,
          actionButton);
    }
    // id names the first view that was not found, since every lookup sets id just before
    // searching. If only action_button is missing, the four earlier lookups succeed and the
    // message names action_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
