/*
 * Wraps contact_driver_panel, whose LinearLayout root is the only view this binding exposes. No
 * children are looked up by ID, so bind just casts the root and both inflate methods end there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.priravik.base.R;

public final class ContactDriverPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ContactDriverPanelBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDriverPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDriverPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.contact_driver_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDriverPanelBinding bind(@NonNull View rootView) {
    // A root of any type other than LinearLayout throws ClassCastException here, and there is no
    // missing-view error.
    return new ContactDriverPanelBinding((LinearLayout) rootView);
  }
}
