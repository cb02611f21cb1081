/*
 * Wraps an already inflated PriravikProgressBar without searching for children, because the bar is
 * itself the root of what it binds; bind casts the given view directly and stores it under three
 * names.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;

import com.priravik.priravik.ui.widgets.PriravikProgressBar;

public final class LoaderBinding {
    private final PriravikProgressBar rootView;

    public final PriravikProgressBar progressBar;

    /** The same bar, under the name most screens use. */
    public final PriravikProgressBar loader;

    private LoaderBinding(PriravikProgressBar rootView, PriravikProgressBar progressBar) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.loader = progressBar;
    }

    @NonNull
    public static LoaderBinding bind(@NonNull View rootView) {
        // The explicit check turns a null argument into a NullPointerException naming the
        // parameter; a non-null view of another type fails with ClassCastException at the cast
        // below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        PriravikProgressBar progressBar = (PriravikProgressBar) rootView;
        return new LoaderBinding((PriravikProgressBar) rootView, progressBar);
    }
}
