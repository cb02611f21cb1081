/*
 * Binds the premium_details layout to typed fields: a toolbar include, a picture, a title and a
 * promo button. inflate builds the view tree and hands the root to bind. bind resolves the four
 * children in order and stops at the first missing one. The binding keeps the LinearLayout root
 * for getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class PremiumDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarToolbarBinding toolbarLayout;

  @NonNull
  public final ImageView premiumPicture;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextAccentButton promoButton;

  private PremiumDetailsBinding(@NonNull LinearLayout rootView, @NonNull AppBarToolbarBinding toolbarLayout, @NonNull ImageView premiumPicture, @NonNull TextView title, @NonNull TextAccentButton promoButton) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.premiumPicture = premiumPicture;
    this.title = title;
    this.promoButton = promoButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent gives a detached tree whose root layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PremiumDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is honored through the explicit addView, so parent must be non-null when it
    // is true.
    View root = inflater.inflate(R.layout.premium_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The nested binding is built from the found include view before the remaining lookups, so a
      // later missing view still throws after this call.
      AppBarToolbarBinding binding_toolbarLayout = AppBarToolbarBinding.bind(toolbarLayout);

      id = R.id.premium_picture;
      ImageView premiumPicture = ViewBindings.findChildViewById(rootView, id);
      if (premiumPicture == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.promo_button;
      TextAccentButton promoButton = ViewBindings.findChildViewById(rootView, id);
      if (promoButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new PremiumDetailsBinding((LinearLayout) rootView,
          binding_toolbarLayout,
          premiumPicture,
          title,
          promoButton);
    }
    // id holds the last ID that was tried, so if only promo_button is missing, the message names
    // promo_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
