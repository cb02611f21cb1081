/*
 * Wraps an app bar layout rooted at an AppBarLayout, holding a toolbar, a shadow view, a search
 * text field and two LinearLayout containers. No inflate method exists;
 * CountriesCitiesBinding.bind calls bind here on its included app bar view. bind looks up five ids
 * in order and throws NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.priravik.base.R;

public final class SearchAppBarBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * The field keeps the layout id name llSearchContainer, while the constructor parameter and
   * local are named searchContainer.
   */
  @NonNull
  public final LinearLayout llSearchContainer;

  @NonNull
  public final TextInputEditText searchBar;

  @NonNull
  public final LinearLayout tokenContainer;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolbarShadow;

  private SearchAppBarBinding(@NonNull AppBarLayout rootView,
      @NonNull LinearLayout searchContainer, @NonNull TextInputEditText searchBar,
      @NonNull LinearLayout tokenContainer, @NonNull Toolbar toolBar,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.llSearchContainer = searchContainer;
    this.searchBar = searchBar;
    this.tokenContainer = tokenContainer;
    this.toolBar = toolBar;
    this.toolbarShadow = toolbarShadow;
  }

  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchAppBarBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.llSearchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.search_bar;
      TextInputEditText searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.token_container;
      LinearLayout tokenContainer = ViewBindings.findChildViewById(rootView, id);
      if (tokenContainer == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // When reached from CountriesCitiesBinding, this cast requires the view with id
      // ablToolbarRoot to be an AppBarLayout, else ClassCastException.
      return new SearchAppBarBinding((AppBarLayout) rootView, searchContainer, searchBar,
          tokenContainer, toolBar, toolbarShadow);
    }
    // id holds the first id whose lookup returned null; getResourceName gives its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
