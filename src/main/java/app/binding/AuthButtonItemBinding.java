/*
 * Binds an already-inflated item layout whose root is a LinearLayout, finding a button, a text
 * view and an image by id and keeping them in final fields. No inflate method exists here, so
 * callers inflate the layout themselves and pass its root to bind. getRoot then returns that same
 * root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.priravik.base.R;

public final class AuthButtonItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton authButton;

  @NonNull
  public final TextView authText;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Not a separate child: bind stores the root itself here, so this field and getRoot refer to the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private AuthButtonItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton authButton, @NonNull TextView authText,
      @NonNull AppCompatImageView image, @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.authButton = authButton;
    this.authText = authText;
    this.image = image;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthButtonItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each lookup sets id before searching, so breaking out leaves id naming the absent view;
    // lookups stop at the first one missing.
    missingId: {
      id = R.id.auth_button;
      MaterialButton authButton = ViewBindings.findChildViewById(rootView, id);
      if (authButton == null) {
        break missingId;
      }

      id = R.id.auth_text;
      TextView authText = ViewBindings.findChildViewById(rootView, id);
      if (authText == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // This cast has no id check and throws ClassCastException if the root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      return new AuthButtonItemBinding((LinearLayout) rootView, authButton, authText, image,
          contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
