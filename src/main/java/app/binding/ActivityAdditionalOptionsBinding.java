/*
 * Binds the activity_additional_options layout, whose root is a FrameLayout, to typed fields. Both
 * inflate methods end in bind. bind resolves each required child by id in a fixed order and throws
 * on the first one that is absent. The footer and the toolbar are found as plain views and wrapped
 * in their own binding objects. Every field is final, so after construction the instance hands out
 * stored references and never searches the hierarchy again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.PriceTextAccentButton;

import androidx.viewbinding.ViewBindings;

public final class ActivityAdditionalOptionsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PriceTextAccentButton priceButton;

  @NonNull
  public final LinearLayout extraOptionsContainer;

  @NonNull
  public final OptionsFooterBinding optionsFooter;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final AppBarToolbarBinding toolbar;

  private ActivityAdditionalOptionsBinding(@NonNull FrameLayout rootView,
      @NonNull PriceTextAccentButton priceButton, @NonNull LinearLayout extraOptionsContainer,
      @NonNull OptionsFooterBinding optionsFooter, @NonNull NestedScrollView scrollContent,
      @NonNull AppBarToolbarBinding toolbar) {
    this.rootView = rootView;
    this.priceButton = priceButton;
    this.extraOptionsContainer = extraOptionsContainer;
    this.optionsFooter = optionsFooter;
    this.scrollContent = scrollContent;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAdditionalOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdditionalOptionsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns this layout's root rather than the
    // parent. Attaching is done by hand afterwards, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_additional_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAdditionalOptionsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id holding the first
    // missing view in lookup order, and later ids are never checked.
    missingId: {
      id = R.id.bPrice;
      PriceTextAccentButton priceButton = ViewBindings.findChildViewById(rootView, id);
      if (priceButton == null) {
        break missingId;
      }

      id = R.id.extra_options_container;
      LinearLayout extraOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraOptionsContainer == null) {
        break missingId;
      }

      id = R.id.options_footer;
      View optionsFooter = ViewBindings.findChildViewById(rootView, id);
      if (optionsFooter == null) {
        break missingId;
      }
      // The footer's inner views are resolved here, before scroll_content is checked.
      OptionsFooterBinding binding_optionsFooter = OptionsFooterBinding.bind(optionsFooter);

      id = R.id.scroll_content;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      AppBarToolbarBinding binding_toolbar = AppBarToolbarBinding.bind(toolbar);

      return new ActivityAdditionalOptionsBinding((FrameLayout) rootView, priceButton,
          extraOptionsContainer, binding_optionsFooter, scrollContent, binding_toolbar);
    }
    // getResourceName renders the id in package:type/name form, so a missing price button gives a
    // message ending in id/bPrice.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
