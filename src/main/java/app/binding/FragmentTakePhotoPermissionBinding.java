/*
 * Holds typed references for the camera-permission screen: a text view used as the allow-camera
 * button and a text view explaining the requirement, both under a ConstraintLayout root. inflate
 * loads the layout and passes it to bind. bind resolves both children by id and either returns the
 * binding or throws naming the missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.priravik.base.R;

public final class FragmentTakePhotoPermissionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as MaterialTextView, not a button class, so the cast in bind requires that type.
   */
  @NonNull
  public final MaterialTextView allowCameraButton;

  @NonNull
  public final MaterialTextView permissionRequiredText;

  private FragmentTakePhotoPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView allowCameraButton,
      @NonNull MaterialTextView permissionRequiredText) {
    this.rootView = rootView;
    this.allowCameraButton = allowCameraButton;
    this.permissionRequiredText = permissionRequiredText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTakePhotoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is not attached during inflation. When attachToParent is true, addView attaches it
    // and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_take_photo_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTakePhotoPermissionBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // btnAllowCamera is looked up first. If it is absent, tvPermissionRequired is never checked,
    // and id stays at btnAllowCamera for the message.
    missingId: {
      id = R.id.btnAllowCamera;
      MaterialTextView allowCameraButton = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (allowCameraButton == null) {
        break missingId;
      }

      id = R.id.tvPermissionRequired;
      MaterialTextView permissionRequiredText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (permissionRequiredText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new FragmentTakePhotoPermissionBinding((ConstraintLayout) rootView, allowCameraButton,
          permissionRequiredText);
    }
    // Builds the message from the resource name of whichever id was last assigned before the
    // break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
