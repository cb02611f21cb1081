/*
 * Binds a card that holds a background image and a text label. bind takes an inflated view whose
 * root is a CardView, finds both children by id, and returns them with the root available through
 * getRoot. An absent child stops binding with a NullPointerException naming its id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;

public final class KasproCardBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final TextView kasproText;

    private KasproCardBinding(@NonNull CardView rootView, @NonNull ImageView backgroundImage, @NonNull TextView kasproText) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.kasproText = kasproText;
    }

    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static KasproCardBinding bind(@NonNull View rootView) {
        // On a missing view, leaves the block with id set to that view's id.
        int id;
        missingId: {
            // The background is looked up first, so when both children are absent the message
            // names the background image's id.
            id = R.id.ivBackgroundImage;
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = R.id.tvKasproText;
            TextView kasproText = ViewBindings.findChildViewById(rootView, id);
            if (kasproText == null) {
                break missingId;
            }

            // The CardView cast runs only after both lookups succeed, so a wrong root type fails
            // here with ClassCastException.
            return new KasproCardBinding((CardView) rootView, backgroundImage, kasproText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
