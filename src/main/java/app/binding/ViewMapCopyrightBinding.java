package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priravik.base.R;

/** Binding for view_map_copyright: the map's copyright line, a TextView root. */
public final class ViewMapCopyrightBinding {
  @NonNull
  private final TextView rootView;

  private ViewMapCopyrightBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapCopyrightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_map_copyright, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapCopyrightBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at run time, hence the explicit null check.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a TextView throws ClassCastException.
    return new ViewMapCopyrightBinding((TextView) rootView);
  }
}
