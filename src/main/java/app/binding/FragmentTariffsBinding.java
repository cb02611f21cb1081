/*
 * Holds typed references for the tariffs screen, whose root is a FrameLayout. It contains a
 * categories list, an included category header wrapped as its own binding, a tariffs list, a
 * loader container and a select button. inflate loads the layout and passes it to bind. bind
 * resolves each child by id, wraps the header as soon as it is found, and throws naming the first
 * missing id if any lookup fails.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.RecyclerViewLoadingSupport;
import com.priravik.priravik.ui.widgets.TextAccentButton;

public final class FragmentTariffsBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A RecyclerViewLoadingSupport found under rvCategories, so bind casts the found view to that
   * widget type.
   */
  @NonNull
  public final RecyclerViewLoadingSupport categoriesList;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * A nested binding built from the included view found under item_category_header.
   */
  @NonNull
  public final CategoryHeaderBinding categoryHeader;

  @NonNull
  public final FrameLayout loaderContainer;

  @NonNull
  public final RecyclerView tariffsList;

  @NonNull
  public final TextAccentButton selectButton;

  private FragmentTariffsBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerViewLoadingSupport categoriesList, @NonNull LinearLayout contentLayout,
      @NonNull CategoryHeaderBinding categoryHeader, @NonNull FrameLayout loaderContainer,
      @NonNull RecyclerView tariffsList, @NonNull TextAccentButton selectButton) {
    this.rootView = rootView;
    this.categoriesList = categoriesList;
    this.contentLayout = contentLayout;
    this.categoryHeader = categoryHeader;
    this.loaderContainer = loaderContainer;
    this.tariffsList = tariffsList;
    this.selectButton = selectButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTariffsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false. A true attachToParent later calls addView, so parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_tariffs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTariffsBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Each lookup first sets id and breaks on null. The lookups run in the order bSelect,
    // contentLayout, flLoaderContainer, item_category_header, rvCategories, rvTariffs, so the
    // first missing one in that sequence is the one reported.
    missingId: {
      id = R.id.bSelect;
      TextAccentButton selectButton = (TextAccentButton) ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.flLoaderContainer;
      FrameLayout loaderContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loaderContainer == null) {
        break missingId;
      }

      id = R.id.item_category_header;
      View itemCategoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemCategoryHeader == null) {
        break missingId;
      }
      // The header is wrapped before the list lookups, so CategoryHeaderBinding.bind runs even if
      // a later lookup then fails.
      CategoryHeaderBinding binding_categoryHeader = CategoryHeaderBinding.bind(itemCategoryHeader);

      id = R.id.rvCategories;
      // The cast requires the view with this id to be a RecyclerViewLoadingSupport, or
      // ClassCastException is thrown.
      RecyclerViewLoadingSupport categoriesList =
          (RecyclerViewLoadingSupport) ViewBindings.findChildViewById(rootView, id);
      if (categoriesList == null) {
        break missingId;
      }

      id = R.id.rvTariffs;
      RecyclerView tariffsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (tariffsList == null) {
        break missingId;
      }

      // The root is cast to FrameLayout. The arguments follow the constructor's parameter order,
      // not the lookup order.
      return new FragmentTariffsBinding((FrameLayout) rootView, categoriesList, contentLayout,
          binding_categoryHeader, loaderContainer, tariffsList, selectButton);
    }
    // Translates the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
