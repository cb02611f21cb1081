/*
 * Shows a block of premial text, passed in through newInstance and kept across recreation,
 * formatted from HTML by DateUtils.formatHtml with the argument 20. When the text is null or
 * empty, the view keeps whatever text the layout gives it.
 */
package com.priravik.priravik.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orderacar.R;
import com.priravik.priravik.utils.DateUtils;
import com.priravik.priravik.utils.FontHelper;

public class PremialInfoFragment extends BaseFragment {

    private String premialInfo;

    public static PremialInfoFragment newInstance(String premialInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("premial_info", premialInfo);
        PremialInfoFragment fragment = new PremialInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_premial_info, container, false);

        // Without arguments, for example when created without newInstance, premialInfo stays null
        // and nothing is formatted.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                premialInfo = args.getString("premial_info");
            }
        } else {
            premialInfo = savedInstanceState.getString("premial_info");
        }

        TextView premialView = (TextView)rootView.findViewById(R.id.premial_description);
        if (! TextUtils.isEmpty(premialInfo)) {
            premialView.setText(DateUtils.formatHtml(rootView.getContext(), premialInfo, 20), TextView.BufferType.SPANNABLE);
        }

        // Fonts are applied whether or not any text was set.
        FontHelper.Companion.applyFonts(premialView);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads after recreation.
        outState.putString("premial_info", premialInfo);
    }
}
