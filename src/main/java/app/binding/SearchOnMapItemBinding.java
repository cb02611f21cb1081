/*
 * Binds the item_search_on_map layout, a LinearLayout holding a MapMarkerView and a title
 * TextView. inflate builds the tree under an optional parent and delegates to bind. bind resolves
 * marker, then title, and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priravik.base.R;
import com.priravik.priravik.ui.widgets.MapMarkerView;

import androidx.viewbinding.ViewBindings;

public final class SearchOnMapItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MapMarkerView marker;

  @NonNull
  public final TextView title;

  private SearchOnMapItemBinding(@NonNull LinearLayout rootView, @NonNull MapMarkerView marker,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.marker = marker;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchOnMapItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching, so parent only shapes layout params. The addView
    // below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_search_on_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchOnMapItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    // With marker absent, the break fires while id still holds the marker ID, so title is never
    // looked up.
    missingId: {
      id = R.id.marker;
      MapMarkerView marker = ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException after both
      // children were found.
      return new SearchOnMapItemBinding((LinearLayout) rootView, marker, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
