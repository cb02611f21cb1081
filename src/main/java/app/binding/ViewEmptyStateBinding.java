/*
 * Binds the empty-state layout: a LinearLayout root with an image, a text and a button. As a
 * ViewBinding implementation it can be handled through that interface's getRoot. inflate builds
 * the tree and hands the root to bind, which looks up the three children in order and throws
 * naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

public final class ViewEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView text;

  @NonNull
  public final Button button;

  private ViewEmptyStateBinding(@NonNull LinearLayout rootView, @NonNull ImageView image, @NonNull TextView text, @NonNull Button button) {
    this.rootView = rootView;
    this.image = image;
    this.text = text;
    this.button = button;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_empty_state, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      // The result is cast to the declared type through generic inference, so a view of another
      // class with this id throws ClassCastException here.
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast even after all three
      // children were found.
      return new ViewEmptyStateBinding((LinearLayout) rootView,
          image,
          text,
          button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
