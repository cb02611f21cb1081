/*
 * Binds the wait-driver offer sheet: a LinearLayout root holding an included toolbar, two
 * TextViews for the title and price, and a TextAccentButton. inflate builds the tree and calls
 * bind. bind finds the toolbar include first and wraps it in its own binding, then finds the
 * title, price and button in that order. The first absent view stops the search and is named in
 * the thrown NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

/**
 * Binding for sheet_wait_driver_offer: the toolbar include, the offer's title and price and the action button.
 */
public final class WaitDriverOfferSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarToolbarBinding toolbarLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextAccentButton actionButton;

  private WaitDriverOfferSheetBinding(@NonNull LinearLayout rootView, @NonNull AppBarToolbarBinding toolbarLayout, @NonNull TextView titleText, @NonNull TextView priceText, @NonNull TextAccentButton actionButton) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.titleText = titleText;
    this.priceText = priceText;
    this.actionButton = actionButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitDriverOfferSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView is the only attaching step, and with attachToParent true it needs a non-null parent.
    View root = inflater.inflate(R.layout.sheet_wait_driver_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitDriverOfferSheetBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      id = R.id.toolbarLayout;
      // The include is fetched as a plain View because it is handed on to
      // AppBarToolbarBinding.bind and not stored itself; only the resulting binding is kept in
      // toolbarLayout.
      View toolbarLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayoutView == null) {
        break missingId;
      }
      // This runs before the title lookup, so anything AppBarToolbarBinding.bind throws for the
      // toolbar comes out of this method before the later views are checked.
      AppBarToolbarBinding toolbarLayout = AppBarToolbarBinding.bind(toolbarLayoutView);

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.actionButton;
      TextAccentButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      return new WaitDriverOfferSheetBinding((LinearLayout) rootView, toolbarLayout, titleText, priceText, actionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
