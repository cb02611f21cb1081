/*
 * Binds the activity_tariff_description layout: a FrameLayout holding a WebView for the content
 * and a toolbar wrapped as an AppBarToolbarBinding. Both inflate overloads end in bind. bind finds
 * the WebView first, then the toolbar, and throws NullPointerException naming whichever id is
 * missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class TariffDescriptionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView tariffDescriptionContent;

  @NonNull
  public final AppBarToolbarBinding toolbar;

  private TariffDescriptionBinding(@NonNull FrameLayout rootView,
      @NonNull WebView tariffDescriptionContent, @NonNull AppBarToolbarBinding toolbar) {
    this.rootView = rootView;
    this.tariffDescriptionContent = tariffDescriptionContent;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TariffDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither given parent layout params nor attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TariffDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root itself. The root is attached only through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tariff_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TariffDescriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tariff_description_content;
      WebView tariffDescriptionContent = ViewBindings.findChildViewById(rootView, id);
      if (tariffDescriptionContent == null) {
        break missingId;
      }

      // The view with id toolbar is passed whole to AppBarToolbarBinding.bind, so the field holds
      // that binding rather than the view. ChatBinding builds the same binding type from its
      // appbar id.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      AppBarToolbarBinding binding_toolbar = AppBarToolbarBinding.bind(toolbar);

      // The root must be a FrameLayout; any other type throws ClassCastException here.
      return new TariffDescriptionBinding((FrameLayout) rootView, tariffDescriptionContent,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
