package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.priravik.base.R;

public final class ViewDialogButtonsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton bNeutral;

  @NonNull
  public final MaterialButton bNegative;

  @NonNull
  public final MaterialButton bPositive;

  private ViewDialogButtonsBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton bNeutral, @NonNull MaterialButton bNegative, @NonNull MaterialButton bPositive) {
    this.rootView = rootView;
    this.bNeutral = bNeutral;
    this.bNegative = bNegative;
    this.bPositive = bPositive;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dialog_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogButtonsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bNeutral;
      MaterialButton bNeutral = ViewBindings.findChildViewById(rootView, id);
      if (bNeutral == null) {
        break missingId;
      }

      id = R.id.bNegative;
      MaterialButton bNegative = ViewBindings.findChildViewById(rootView, id);
      if (bNegative == null) {
        break missingId;
      }

      id = R.id.bPositive;
      MaterialButton bPositive = ViewBindings.findChildViewById(rootView, id);
      if (bPositive == null) {
        break missingId;
      }

      return new ViewDialogButtonsBinding((RelativeLayout) rootView,
          bNeutral,
          bNegative,
          bPositive);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

