/*
 * Binds the status layout: a FrameLayout root holding one StatusView with the id status_view.
 * inflate builds the tree and hands the root to bind, which looks up that one view and throws
 * naming its id if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.StatusView;

/** Binding for view_status_layout: a FrameLayout root holding statusView. */
public final class ViewStatusLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StatusView statusView;

  private ViewStatusLayoutBinding(@NonNull FrameLayout rootView, @NonNull StatusView statusView) {
    this.rootView = rootView;
    this.statusView = statusView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_status_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStatusLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.status_view;
    // The lookup skips the root itself, so a root that is the StatusView does not satisfy it; a
    // child of another class with this id fails the cast.
    StatusView statusView = ViewBindings.findChildViewById(rootView, id);
    if (statusView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a FrameLayout throws ClassCastException.
    return new ViewStatusLayoutBinding((FrameLayout) rootView, statusView);
  }
}
