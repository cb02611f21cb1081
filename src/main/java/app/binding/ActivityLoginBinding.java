/*
 * Holds typed references to the login screen's views from the activity_login layout. Either
 * inflate overload builds the view tree and hands its root to bind. bind looks up five child views
 * by id in a fixed order and wraps the included loader in its own LoaderBinding. It returns an
 * object whose fields never change. The root must be a ConstraintLayout, and the first id that is
 * not found stops binding with an exception that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.LogoImageVIew;

public final class ActivityLoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * The included loader is exposed as a nested binding rather than as its root view, so callers
   * reach its inner views through this object.
   */
  @NonNull
  public final LoaderBinding loader;

  @NonNull
  public final LogoImageVIew logo;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolbarShadow;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull LoaderBinding loader,
      @NonNull LogoImageVIew logo, @NonNull Toolbar toolBar, @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.loader = loader;
    this.logo = logo;
    this.toolBar = toolBar;
    this.toolbarShadow = toolbarShadow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container until
    // something adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the call returns the inflated root and not parent;
    // a non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // The root is attached by hand after inflating; if attachToParent is true and parent is
      // null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with id set to that view's id.
    int id;
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.loader;
      View loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }
      LoaderBinding binding_loader = LoaderBinding.bind(loader);

      id = R.id.logo;
      LogoImageVIew logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ConstraintLayout) rootView, fragmentContainer,
          binding_loader, logo, toolBar, toolbarShadow);
    }
    // Reached only through a break. getResourceName turns the stored integer id into its full
    // resource name, so a missing toolbar is reported by its entry name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
