/*
 * Holds typed references to the views of the activity_chat layout, whose root is a
 * CoordinatorLayout. Both inflate overloads inflate the layout and pass the root to bind. bind can
 * also be called directly on a view tree that was inflated elsewhere. It finds each required child
 * by id, wraps the appbar and chat_content views in their own bindings, and passes everything to
 * the private constructor, so every public field is set once and never null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class ChatBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarToolbarBinding appbar;

  @NonNull
  public final BoundTripBinding chatContent;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final View vSnackBorder;

  private ChatBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarToolbarBinding appbar,
      @NonNull BoundTripBinding chatContent, @NonNull FrameLayout fragmentContainer,
      @NonNull View vSnackBorder) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.chatContent = chatContent;
    this.fragmentContainer = fragmentContainer;
    this.vSnackBorder = vSnackBorder;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // false is passed even when attaching, so inflate returns the layout's own root rather than
    // parent, which is what bind needs. If attachToParent is true, parent must be non-null or
    // addView fails.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding that lookup's id,
    // so the exception names the first missing view in lookup order. For example, if both appbar
    // and chat_content are absent, only appbar is reported.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      AppBarToolbarBinding binding_appbar = AppBarToolbarBinding.bind(appbar);

      id = R.id.chat_content;
      View chatContent = ViewBindings.findChildViewById(rootView, id);
      if (chatContent == null) {
        break missingId;
      }
      BoundTripBinding binding_chatContent = BoundTripBinding.bind(chatContent);

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.vSnackBorder;
      View vSnackBorder = ViewBindings.findChildViewById(rootView, id);
      if (vSnackBorder == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout throws ClassCastException here.
      return new ChatBinding((CoordinatorLayout) rootView, binding_appbar, binding_chatContent,
          fragmentContainer, vSnackBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
