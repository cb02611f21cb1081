/*
 * Runs the preferences screen for the location toggle, app language and region. onCreate calls
 * initViews, bindListeners and refreshContent in that order, and refreshContent runs again on each
 * resume so the checkbox and subtitles follow current state. A language pick goes from the picker
 * dialog (variant 5) through onVariantSelected to onLanguageSelected, which stores
 * selectedLanguage and asks for confirmation. installLanguageModule then either requests a Play
 * Core split install for that language, applying it when onStateUpdate reports completion, or
 * applies it at once. Picking a region opens CitiesActivity for result 66, and a successful result
 * marks this activity's result OK.
 */
package com.priravik.priravik.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.orderacar.R;
import com.priravik.priravik.adapters.common.LanguagesAdapter;
import com.priravik.priravik.analytics.screens.PreferencesAnalytics;
import com.priravik.priravik.feature.cities.CitiesActivity;
import com.priravik.priravik.models.Region;
import com.priravik.priravik.models.language.Language;
import com.priravik.priravik.utils.AppLocale;
import com.priravik.priravik.utils.AuthNavigator;
import com.priravik.priravik.utils.text.TextStyles;
import com.priravik.priravik.ui.fragments.AdapterDialogFragment;
import com.priravik.priravik.ui.fragments.DevServersDialog;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;

import java.util.ArrayList;
import java.util.Locale;

public class PreferencesActivity extends BaseActivity implements
                                                           AdapterDialogFragment.Callbacks,
                                                           DevServersDialog.ServerSelectListener,
                                                           SplitInstallStateUpdatedListener {
    private View regionPanel;
    private TextView regionSubtitle;
    private View languageView;
    /**
     * Built from the same name list the dialog shows, so an index from getSelectedLanguageIndex
     * points at the matching name.
     */
    private LanguagesAdapter languageAdapter;
    private TextView languageSubtitle;
    private CheckBox locationCheckbox;

    public PreferencesAnalytics analytics;
    /**
     * Created on the first install attempt, so onDestroy and onStateUpdate check it for null.
     */
    private SplitInstallManager splitInstallManager;
    /**
     * Set by onLanguageSelected and read later by installLanguageModule and applyLanguageChange,
     * so a selection must come before either of them.
     */
    Language selectedLanguage;

    private class LocationCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Saves the new state through AuthNavigator and reports it to analytics.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AuthNavigator.logEvent(3002);
            AuthNavigator.setLocationEnabled(isChecked);

            analytics.reportLocationToggled(isChecked);
        }
    }

    private class LanguagePickerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            analytics.reportLanguageClick();

            try {
                // Variant id 5 is what onVariantSelected matches on. Any failure while building or
                // showing the dialog is swallowed.
                AdapterDialogFragment.newInstance(new ArrayList<String>(languageManager.getLanguageNames()), getSelectedLanguageIndex(), true, 5).a(getSupportFragmentManager(), "dialog");
            } catch (Throwable e) {
                // ignored
            }
        }
    }

    private class RegionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            analytics.reportRegionClick();

            onNavigateAway();
            // Request code 66 is handled in onActivityResult.
            startActivityForResult(new Intent(PreferencesActivity.this, CitiesActivity.class), 66);
        }
    }

    /**
     * Returns 0 when there is no current language. Otherwise it returns indexOf, which gives -1
     * for a language missing from the list, so callers check the range.
     */
    private int getSelectedLanguageIndex() {
        Language language = AppLocale.LanguageProvider.getInstance().getCurrentLanguage();

        if(language == null)
            return 0;

        return languageManager.getLanguages().indexOf(language);
    }

    /**
     * Joins city name and region name; for example, "A" and "B" give "A, B", and only a region
     * name "B" gives "B".
     */
    private void updateRegionSubtitle() {
        StringBuilder builder = new StringBuilder();
        Region.City region = session.getRegion().getCity();
        
        if (!TextUtils.isEmpty(region.getName())) {
            builder.append(region.getName());
            builder.append(", ");
        }
        if (!TextUtils.isEmpty(region.getRegionName())) {
            builder.append(region.getRegionName());
        }
        regionSubtitle.setText(builder.toString());
    }

    /**
     * Sets the language first, then reloads the session and notifies AuthNavigator, so the reload
     * uses the new language.
     */
    private void applyLanguageChange() {
        languageManager.setLanguage(selectedLanguage);
        session.reload(false, true);
        AuthNavigator.onLanguageChanged();
    }

    private void onLanguageSelected(int position) {
        Language language = (Language) languageManager.getLanguages().get(position);
        Language current = AppLocale.LanguageProvider.getInstance().getCurrentLanguage();

        // Picking the current language again, with the same code and name, or null for both, does
        // nothing; only a real change asks for confirmation.
        if ((language == null && current == null) ||
                (language != null &&
                current != null &&
                language.getCode().equals(current.getCode()) &&
                language.getName().equals(current.getName()))) {
            return;
        }
        selectedLanguage = language;
        showConfirmDialog(R.string.lang_changed3, 4);
    }

    @Override
    protected void initViews() {
        super.initViews();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.d(true);
            actionBar.e(true);
            actionBar.c(R.drawable.back_button);
            actionBar.b(R.string.back);
            actionBar.d(R.string.Preferences);
        }

        // Assigns the inherited loader field that showLoader and hideLoader use during a language
        // download.
        loader = (PriravikProgressBar) findViewById(R.id.loader);

        regionPanel = findViewById(R.id.region_panel);
        regionSubtitle = (TextView) regionPanel.findViewById(R.id.region_subtitle);

        languageView = findViewById(R.id.language_picker);
        languageAdapter = new LanguagesAdapter(this, languageManager.getLanguageNames());
        languageSubtitle = (TextView) findViewById(R.id.language_subtitle);

        locationCheckbox = (CheckBox) findViewById(R.id.location_checkbox);

        TextStyles.apply(
                (TextView) findViewById(R.id.region_title),
                (TextView) findViewById(R.id.language_title)
        );

        TextStyles.apply(
                regionSubtitle,
                languageSubtitle
        );

        TextStyles.applyToCheckBox(locationCheckbox);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        languageView.setOnClickListener(new LanguagePickerClickListener());
        locationCheckbox.setOnCheckedChangeListener(new LocationCheckedChangeListener());
        regionPanel.setOnClickListener(new RegionClickListener());
    }

    @Override
    public void onLanguageUpdated(int status) {
        super.onLanguageUpdated(status);

        if(status == 4) {
            // The click listener is removed while the subtitle is rewritten and a new one is
            // attached afterwards.
            languageView.setOnClickListener(null);
            int position = getSelectedLanguageIndex();
            if (position >= 0 && position < languageAdapter.getCount()) {
                languageSubtitle.setText(languageAdapter.getItem(getSelectedLanguageIndex()));
                languageSubtitle.setVisibility(View.VISIBLE);
            } else {
                languageSubtitle.setVisibility(View.GONE);
            }
            languageView.setOnClickListener(new LanguagePickerClickListener());
        }
    }

    @Override
    public void installLanguageModule(int status) {
        super.installLanguageModule(status);

        if(status == 4) {
            // Languages are downloaded through Play Core only on Lollipop and later; older devices
            // apply the change directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(splitInstallManager == null)
                    splitInstallManager = SplitInstallManagerFactory.create(this);

                // the default language and already installed languages need no download
                boolean shouldInstallLanguage = !splitInstallManager.a().contains(selectedLanguage.getCode()) && !selectedLanguage.equals(Language.DEFAULT);
                if (shouldInstallLanguage) {
                    SplitInstallRequest request = SplitInstallRequest.newBuilder()
                            .addLanguage(Locale.forLanguageTag(selectedLanguage.getCode()))
                            .build();

                    splitInstallManager.a(this);
                    splitInstallManager.b(this);

                    // A started request only shows the loader; the language is applied later in
                    // onStateUpdate. A failure to start hides the loader and shows the generic
                    // error.
                    Task<Integer> task = splitInstallManager.startInstall(request);
                    task.addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override public void onSuccess(Integer sessionId) {
                            showLoader(getString(R.string.loadingData));
                        }
                    });

                    task.addOnFailureListener(new OnFailureListener() {
                        @Override public void onFailure(Exception exception) {
                            hideLoader();
                            showSnackbar(getSnackbarAnchor(), getString(R.string.ProgramErrorMsg));
                        }
                    });
                } else {
                    applyLanguageChange();
                }
            } else
                applyLanguageChange();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful region pick updates the subtitle and passes RESULT_OK back to the
        // caller.
        if(resultCode == RESULT_OK && requestCode == 66) {
            updateRegionSubtitle();
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        // Views must be found before listeners are bound and before refreshContent writes into
        // them.
        initViews();
        bindListeners();
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only if an install was attempted, since the manager is created lazily.
        if(splitInstallManager != null)
            splitInstallManager.a(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike onBackPressed, the home arrow simply closes the screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    public void onServerSelected(String address) {
        noOp(address);
        // Choosing a server resets the network client and the request manager.
        networkClient.reset();
        requestManager.reset();

    }

    private void noOp(String address) {
    }

    @Override
    public void attachPresenter() {
        super.attachPresenter();
        if(component != null)
            component.inject((PreferencesActivity)this);
    }

    @Override protected void refreshContent() {
        super.refreshContent();
        // Reads the stored location flag on every refresh so changes made elsewhere show up.
        locationCheckbox.setChecked(AuthNavigator.isLocationEnabled());

        // An index out of range hides the language subtitle instead of showing a wrong name.
        int position = getSelectedLanguageIndex();
        if (position >= 0 && position < languageAdapter.getCount()) {
            languageSubtitle.setText(languageAdapter.getItem(position));
            languageSubtitle.setVisibility(View.VISIBLE);
        } else {
            languageSubtitle.setVisibility(View.GONE);
        }

        updateRegionSubtitle();
    }

    @Override
    public void onVariantSelected(int position, int variantId) {
        // Only the language picker, created with variant 5, is handled here.
        if (variantId == 5) {
            analytics.reportLanguageChosen();
            onLanguageSelected(position);
        }
    }

    @Override
    public void onStateUpdate(SplitInstallSessionState state) {
        // A state value of 5 applies the downloaded language. A value of 6 or 7 hides the loader
        // and shows the generic error. Each of these branches ends with the same manager call that
        // onDestroy makes.
        if(state.h() == 5) {
            applyLanguageChange();

            if(splitInstallManager != null)
                splitInstallManager.a(this);
        }

        if(state.h() == 7 || state.h() == 6) {
            hideLoader();
            showSnackbar(getSnackbarAnchor(), getString(R.string.ProgramErrorMsg));

            if(splitInstallManager != null)
                splitInstallManager.a(this);
        }
    }
}
