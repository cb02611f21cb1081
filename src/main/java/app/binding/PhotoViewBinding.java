/*
 * Binds the activity_view_photo layout, whose root is a DraggableCoordinatorLayout, to typed
 * fields for a loading bar, the photo image and the toolbar. inflate builds the tree and calls
 * bind, which looks up the three children by id in a fixed order and throws naming the first one
 * missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.priravik.base.R;
import com.priravik.priravik.feature.photo.DraggableCoordinatorLayout;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;

public final class PhotoViewBinding {
    private final DraggableCoordinatorLayout rootView;

    public final PriravikProgressBar loadingPanel;

    public final ImageView photo;

    /**
     * Same object as the root returned by getRoot; it is not looked up by id.
     */
    public final DraggableCoordinatorLayout contentLayout;

    public final Toolbar toolbar;

    private PhotoViewBinding(DraggableCoordinatorLayout rootView, PriravikProgressBar loadingPanel,
            ImageView photo, DraggableCoordinatorLayout contentLayout, Toolbar toolbar) {
        this.rootView = rootView;
        this.loadingPanel = loadingPanel;
        this.photo = photo;
        this.contentLayout = contentLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public DraggableCoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Null parent: no parent-derived layout params and no attachment; the caller places
        // getRoot itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PhotoViewBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_view_photo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PhotoViewBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup so a break leaves id naming the missing view, which
        // the code after the block turns into the message.
        missingId: {
            id = R.id.loading_panel;
            PriravikProgressBar loadingPanel = ViewBindings.findChildViewById(rootView, id);
            if (loadingPanel == null) {
                break missingId;
            }

            id = R.id.photo;
            ImageView photo = ViewBindings.findChildViewById(rootView, id);
            if (photo == null) {
                break missingId;
            }

            // This cast does not change id, so a root of another type throws ClassCastException
            // here, before tool_bar is checked, instead of a missing-view exception.
            DraggableCoordinatorLayout contentLayout = (DraggableCoordinatorLayout) rootView;

            id = R.id.tool_bar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new PhotoViewBinding((DraggableCoordinatorLayout) rootView, loadingPanel, photo,
                    contentLayout, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
