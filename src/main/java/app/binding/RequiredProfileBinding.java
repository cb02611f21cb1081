/*
 * Binds the activity_required_profile layout. Its four children are a fragment container
 * FrameLayout, a LogoImageVIew, a toolbar shadow view and an AppCompat Toolbar, all inside a
 * ConstraintLayout root. inflate builds the tree and passes it to bind. bind checks the children
 * in declaration order and throws a NullPointerException naming the first absent one, so one bad
 * layout reports one ID at a time.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.LogoImageVIew;

import androidx.viewbinding.ViewBindings;

public final class RequiredProfileBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flFragmentContainer;

  @NonNull
  public final LogoImageVIew ivLogo;

  @NonNull
  public final View toolbarShadow;

  @NonNull
  public final Toolbar vToolbar;

  private RequiredProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flFragmentContainer, @NonNull LogoImageVIew ivLogo,
      @NonNull View toolbarShadow, @NonNull Toolbar vToolbar) {
    this.rootView = rootView;
    this.flFragmentContainer = flFragmentContainer;
    this.ivLogo = ivLogo;
    this.toolbarShadow = toolbarShadow;
    this.vToolbar = vToolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequiredProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflater derives no layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequiredProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_required_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequiredProfileBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // Because id is overwritten before each lookup, it always names the view that triggered the
    // break.
    missingId: {
      id = R.id.flFragmentContainer;
      FrameLayout flFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (flFragmentContainer == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      LogoImageVIew ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      // The target type is plain View, so any view class carrying toolbar_shadow passes. Only its
      // absence fails.
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      id = R.id.vToolbar;
      // The target is androidx.appcompat.widget.Toolbar, so a view of another class under vToolbar
      // fails this assignment with ClassCastException rather than with the missing-ID error.
      Toolbar vToolbar = ViewBindings.findChildViewById(rootView, id);
      if (vToolbar == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new RequiredProfileBinding((ConstraintLayout) rootView, flFragmentContainer, ivLogo,
          toolbarShadow, vToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
