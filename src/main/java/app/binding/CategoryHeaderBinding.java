/*
 * Wraps the category_header layout, whose root is itself the only view: a TextView with no
 * children to look up. Both inflate methods end in bind, which cannot report a missing view and
 * only casts the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.priravik.base.R;

public final class CategoryHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private CategoryHeaderBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.category_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryHeaderBinding bind(@NonNull View rootView) {
    // Performs no ID lookup, so the only possible failure is a ClassCastException when the root is
    // not a TextView.
    return new CategoryHeaderBinding((TextView) rootView);
  }
}
