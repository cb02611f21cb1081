/*
 * Binds fragment_asset_text, whose ScrollView root holds a single required TextView, assetText.
 * The layout can be created only through the three-argument inflate, which passes the root to
 * bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.priravik.base.R;

/**
 * Binding for fragment_asset_text: a text read from the assets.
 */
public final class AssetTextBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView assetText;

  private AssetTextBinding(@NonNull ScrollView rootView, @NonNull TextView assetText) {
    this.rootView = rootView;
    this.assetText = assetText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; with attachToParent true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.fragment_asset_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetTextBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its ID.
    int id;
    missingId: {
      id = R.id.assetText;
      TextView assetText = ViewBindings.findChildViewById(rootView, id);
      if (assetText == null) {
        break missingId;
      }

      // The root must be a ScrollView, or the cast throws ClassCastException even after assetText
      // has been found.
      return new AssetTextBinding((ScrollView) rootView, assetText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
