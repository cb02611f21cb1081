/*
 * Binds the fragment_key_value_panel layout, whose LinearLayout root holds an image strip and a
 * RecyclerView of items, into typed fields. inflate creates the tree and passes it to bind, which
 * looks both children up by id and throws with the resource name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class KeyValuePanelBinding {
    private final LinearLayout rootView;

    public final AppCompatImageView stripImage;

    public final RecyclerView itemsList;

    private KeyValuePanelBinding(LinearLayout rootView, AppCompatImageView stripImage,
            RecyclerView itemsList) {
        this.rootView = rootView;
        this.stripImage = stripImage;
        this.itemsList = itemsList;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static KeyValuePanelBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Not attached by the inflater; parent only supplies layout params, and a null parent with
        // attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.fragment_key_value_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KeyValuePanelBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup so that after a break it names the view not found; ivStrip
        // is checked before rvItems, so when both are absent only ivStrip is reported.
        missingId: {
            id = R.id.ivStrip;
            AppCompatImageView stripImage = ViewBindings.findChildViewById(rootView, id);
            if (stripImage == null) {
                break missingId;
            }

            id = R.id.rvItems;
            RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
            if (itemsList == null) {
                break missingId;
            }

            return new KeyValuePanelBinding((LinearLayout) rootView, stripImage, itemsList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
