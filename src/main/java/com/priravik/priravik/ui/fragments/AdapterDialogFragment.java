/*
 * Shows a list of string variants in a dialog and reports the tapped position to a callback.
 * newInstance packs the variants, a preselected index, a fullscreen flag and a caller-chosen
 * listener id into the arguments. onCreate reads those four keys from saved state when there is
 * one, otherwise from the arguments, and onSaveInstanceState writes the same keys back so a
 * recreated dialog keeps them. The callback is the target fragment if it implements Callbacks,
 * else the host context. ItemAdapter draws each row with a check mark beside the preselected
 * index, and onStart can stretch the window to 90% of the screen height.
 */
package com.priravik.priravik.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.orderacar.R;
import com.priravik.priravik.util.DateUtils;
import app.extensions.ViewUtils;
import com.priravik.priravik.widget.adapters.ArrayListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterDialogFragment extends BaseDialogFragment {

    /**
     * Resolved in onAttach and called once for each tapped row.
     */
    private Callbacks listener;
    private ArrayList<String> variants;
    private int selectedVariantIndex;
    private boolean fullscreen;
    /**
     * Passed back unchanged with every selection, so a receiver that opens several of these
     * dialogs can tell which one answered.
     */
    private int listenerId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment is checked before the context. If neither implements Callbacks,
        // attaching throws, so a caller must provide one of them.
        if (getTargetFragment() instanceof Callbacks) {
            listener = (Callbacks) getTargetFragment();
        } else if (context instanceof Callbacks) {
            listener = (Callbacks) context;
        } else {
            throw new IllegalArgumentException("must implement Callbacks interface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments because both use the same keys. A fresh
        // instance built without newInstance has no arguments, so b would be null here.
        Bundle b = savedInstanceState;
        if (savedInstanceState == null) {
            b = getArguments();
        }
        variants = b.getStringArrayList("variants");
        // The default of -1 means nothing is preselected, and ItemAdapter then hides every check
        // mark.
        selectedVariantIndex = b.getInt("selected_variant_index", -1);
        fullscreen = b.getBoolean("is_fullscreen", false);
        listenerId = b.getInt("listener_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.c.a b = new androidx.appcompat.app.c.a(getActivity(), R.style.PriravikDialogTheme);
        b.a(new ItemAdapter(getActivity(), variants, true, selectedVariantIndex), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position, so it indexes directly into variants.
                listener.onVariantSelected(which, listenerId);
            }
        });
        return b.a();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("variants", variants);
        outState.putInt("selected_variant_index", selectedVariantIndex);
        outState.putBoolean("is_fullscreen", fullscreen);
        outState.putInt("listener_id", listenerId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the height changes and the width is left as the theme sets it. For example, a
        // 1920-pixel-tall screen gives a 1728-pixel dialog.
        if (fullscreen) {
            Activity activity = getActivity();
            Dialog dialog = getDialog();
            if (activity != null && dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    Point screenSize = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
                    // Skips resizing when the display reports a height of zero, which would
                    // otherwise collapse the window.
                    if (screenSize.y > 0) {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        layoutParams.height = (int) (0.9 * screenSize.y);
                        window.setAttributes(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * The keys written here must match the ones read in onCreate and onSaveInstanceState.
     */
    public static AdapterDialogFragment newInstance(ArrayList<String> variants, int selectedVariantIndex, boolean fullscreen, int listenerId) {
        Bundle b = new Bundle();
        b.putStringArrayList("variants", variants);
        b.putInt("selected_variant_index", selectedVariantIndex);
        b.putBoolean("is_fullscreen", fullscreen);
        b.putInt("listener_id", listenerId);
        AdapterDialogFragment f = new AdapterDialogFragment();
        f.setArguments(b);
        return f;
    }

    public interface Callbacks {

        void onVariantSelected(int variantIndex, int listenerId);
    }

    public static class ItemAdapter extends ArrayListAdapter<String> {

        /**
         * Fixed when the adapter is built, so moving the mark means building a new adapter.
         */
        private int selectedIndex;

        public ItemAdapter(Context c, List<String> items, boolean notifyOnChange, int selectedIndex) {
            super(c, items, notifyOnChange);
            this.selectedIndex = selectedIndex;
        }

        @Override
        protected View createView(int position, View convertView, ViewGroup parent) {
            // Creation and rebinding share one path; bindView inflates on its own when it gets no
            // recycled view.
            return bindView(position, convertView, parent);
        }

        @Override
        protected View bindView(int position, View convertView, ViewGroup parent) {
            View res;
            // A recycled row is reused as it is, and every field is set again below so no stale
            // text or mark remains.
            if (convertView == null) {
                res = inflater.inflate(R.layout.item_language, parent, false);
            } else {
                res = convertView;
            }
            TextView t = (TextView) res.findViewById(android.R.id.text1);
            AppCompatImageView symbol = (AppCompatImageView) res.findViewById(R.id.icon);
            // Falls back to opaque black when the theme does not define the attribute.
            int textColor = DateUtils.getThemeColor(getContext(), R.attr.DarkPrimaryTextColor, 0xff000000);
            t.setTextColor(textColor);
            ViewUtils.styleText(t);
            String item = getItem(position);
            // A null entry shows as empty text instead of the string "null".
            t.setText(item != null ? item : "");
            // the check mark is shown only next to the selected variant
            symbol.setVisibility(selectedIndex < 0 || position != selectedIndex ? View.GONE : View.VISIBLE);
            return res;
        }
    }
}
