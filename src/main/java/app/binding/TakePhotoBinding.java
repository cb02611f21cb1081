/*
 * Binds the fragment_take_photo layout: a ConstraintLayout holding a CameraX PreviewView and two
 * FloatingActionButtons. inflate builds the view tree and bind finds btnSwitchCamera, btnTakePhoto
 * and viewFinder in that order before building the instance. Only view references are held here;
 * no camera work is done.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.priravik.base.R;

public final class TakePhotoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton btnSwitchCamera;

  @NonNull
  public final FloatingActionButton btnTakePhoto;

  @NonNull
  public final PreviewView viewFinder;

  private TakePhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton btnSwitchCamera,
      @NonNull FloatingActionButton btnTakePhoto, @NonNull PreviewView viewFinder) {
    this.rootView = rootView;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTakePhoto = btnTakePhoto;
    this.viewFinder = viewFinder;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TakePhotoBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is given to inflate so the root's layout attributes get matching layout params, yet
    // false keeps the root detached until the explicit addView. Attaching with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.fragment_take_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TakePhotoBinding bind(@NonNull View rootView) {
    int id;
    // A missing id breaks out here and the throw below names it. For example, with btnTakePhoto
    // and viewFinder both absent, btnTakePhoto is reported because it is checked first.
    missingId: {
      id = R.id.btnSwitchCamera;
      FloatingActionButton btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btnTakePhoto;
      FloatingActionButton btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.viewFinder;
      PreviewView viewFinder = ViewBindings.findChildViewById(rootView, id);
      if (viewFinder == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here instead of the
      // missing-view error.
      return new TakePhotoBinding((ConstraintLayout) rootView, btnSwitchCamera, btnTakePhoto,
          viewFinder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
