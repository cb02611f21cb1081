/*
 * Holds typed references to the views of the identity-confirmation layout: two action buttons, a
 * top image, title and description texts, a scroll view, a toolbar and its shadow. inflate loads
 * the layout and hands its root to bind. bind resolves every child by id, and it either returns a
 * complete binding or throws naming the first missing id. The root has to be a ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class ActivityConfirmIdentityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextAccentButton addBankCardButton;

  @NonNull
  public final MaterialButton addCpfButton;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final AppCompatImageView topImage;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Typed only as View, so any kind of view with this id satisfies the lookup.
   */
  @NonNull
  public final View toolbarShadow;

  private ActivityConfirmIdentityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextAccentButton addBankCardButton, @NonNull MaterialButton addCpfButton,
      @NonNull AppCompatImageView topImage, @NonNull MaterialTextView description,
      @NonNull MaterialTextView title, @NonNull NestedScrollView scrollView,
      @NonNull Toolbar toolbar, @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.addBankCardButton = addBankCardButton;
    this.addCpfButton = addCpfButton;
    this.topImage = topImage;
    this.description = description;
    this.title = title;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.toolbarShadow = toolbarShadow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfirmIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfirmIdentityBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by an explicit addView after inflation, so a true value needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_confirm_identity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfirmIdentityBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run in a fixed order: bAddBankCard, bAddCpf, ivTopImage, tvDescription, tvTitle,
    // vScroll, vToolbar, vToolbarShadow. If, say, both vScroll and vToolbar are absent, id is left
    // at vScroll and that name alone appears in the message.
    missingId: {
      id = R.id.bAddBankCard;
      TextAccentButton addBankCardButton = (TextAccentButton) ViewBindings.findChildViewById(rootView, id);
      if (addBankCardButton == null) {
        break missingId;
      }

      id = R.id.bAddCpf;
      MaterialButton addCpfButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (addCpfButton == null) {
        break missingId;
      }

      id = R.id.ivTopImage;
      AppCompatImageView topImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (topImage == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      MaterialTextView description = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView title = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vScroll;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.vToolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vToolbarShadow;
      // There is no cast here, unlike the lookups above, so this check cannot fail with
      // ClassCastException.
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // The constructor takes topImage before description and title, which differs from the field
      // declaration order, so positional arguments must follow the parameter list.
      return new ActivityConfirmIdentityBinding((ConstraintLayout) rootView, addBankCardButton,
          addCpfButton, topImage, description, title, scrollView, toolbar, toolbarShadow);
    }
    // The resource name is read from the root view's resources, giving the message a readable id
    // name instead of the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
