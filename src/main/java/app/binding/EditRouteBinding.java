/*
 * Binds the fragment_edit_route layout, a FrameLayout root holding an add button, a content
 * container and an address list. inflate inflates detached and defers to bind. bind checks the
 * three child ids in order and throws a NullPointerException naming the first one absent. The
 * panel field is the root itself, taken by a cast rather than a lookup.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.TextAccentButton;

import androidx.viewbinding.ViewBindings;

public final class EditRouteBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextAccentButton addButton;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final FrameLayout panel;

  @NonNull
  public final RecyclerView addresses;

  private EditRouteBinding(@NonNull FrameLayout rootView, @NonNull TextAccentButton addButton,
      @NonNull FrameLayout contentContainer, @NonNull FrameLayout panel,
      @NonNull RecyclerView addresses) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.contentContainer = contentContainer;
    this.panel = panel;
    this.addresses = addresses;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditRouteBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached, so its root rather than parent comes back. A true
    // attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditRouteBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bAdd;
      TextAccentButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.llContentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // This cast runs after bAdd and llContentContainer are checked but before rvAddresses. A
      // non-FrameLayout root therefore fails here with ClassCastException. panel and getRoot()
      // return the same object.
      FrameLayout panel = (FrameLayout) rootView;

      id = R.id.rvAddresses;
      RecyclerView addresses = ViewBindings.findChildViewById(rootView, id);
      if (addresses == null) {
        break missingId;
      }

      return new EditRouteBinding((FrameLayout) rootView, addButton, contentContainer, panel,
          addresses);
    }
    // With bAdd missing, id is still R.id.bAdd here, and the message ends in id/bAdd.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
