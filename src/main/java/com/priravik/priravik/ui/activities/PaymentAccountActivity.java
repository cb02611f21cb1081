/*
 * Shows one of four screens for a payment method in a single fragment container: account details,
 * balance history, replenishment or premium info. It keeps the action bar title and subtitle
 * matched to the screen that is showing. The payment method comes from ownedPaymentProvider when
 * the intent carries "owned_payment", as newIntent sets it, and otherwise from the
 * "payment_method" parcelable extra. After recreation it comes back from saved state along with
 * the screen index. Fragment callbacks and deep-link parameters set currentFragment and then call
 * showCurrentFragment, and back navigation returns to the details screen before the activity
 * closes. Adding a card goes through a web view opened for a result, after which the details
 * fragment reloads its bank cards.
 */
package com.priravik.priravik.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.orderacar.R;
import com.priravik.priravik.analytics.screens.PaymentPresenter;
import com.priravik.priravik.domain.payments.OwnedPaymentProvider;
import com.priravik.priravik.feature.other.web.WebViewActivity;
import com.priravik.priravik.feature.premium.PremiumProgramActivity;
import com.priravik.priravik.models.GeoPoint;
import com.priravik.priravik.models.PaymentMethod;
import com.priravik.priravik.utils.AuthNavigator;
import com.priravik.priravik.utils.text.ColorSpan;
import com.priravik.priravik.utils.text.TextStyles;
import com.priravik.priravik.ui.fragments.PaymentDetailsFragment;
import com.priravik.priravik.ui.fragments.PaymentHistoryFragment;
import com.priravik.priravik.ui.fragments.PremialInfoFragment;
import com.priravik.priravik.ui.fragments.ReplenishAccountFragment;
import com.priravik.priravik.ui.widgets.PriravikProgressBar;

import app.extensions.ViewUtils;

public class PaymentAccountActivity extends BaseActivity implements
    PaymentDetailsFragment.PaymentDetailsCallbacks,
    PaymentHistoryFragment.PaymentHistoryCallbacks,
    ReplenishAccountFragment.ReplenishCallbacks {

    /**
     * Read in onCreate only when the intent has the "owned_payment" extra.
     */
    public OwnedPaymentProvider ownedPaymentProvider;
    /**
     * Receives analytics reports: the screen being shown, replenish clicks and cards added.
     */
    public PaymentPresenter presenter;

    /**
     * Cached by setupActionBar and null when there is no support action bar, in which case
     * updateTitle changes nothing.
     */
    private ActionBar actionBar;
    // 0 - account
    // 1 - history
    // 2 - replenish
    // 3 - premial info
    private int currentFragment = 0;
    /**
     * Passed to the details and history fragments, and its premialInfo to the info fragment. It is
     * saved under "payment_method" so it survives recreation.
     */
    private PaymentMethod paymentMethod;
    /**
     * Set when the card web view returns OK without a "message" extra; onResume then reloads the
     * cards. It is saved across recreation.
     */
    private boolean needReloadMethods;

    /**
     * Looks up the fragment by its tag first, so a fragment the fragment manager already holds,
     * for example after recreation, is not added a second time. A new fragment for paymentMethod
     * is created only when none is found.
     */
    private void showDetailsFragment() {
        // Guards against starting a fragment transaction while the activity is closing.
        if(isFinishing())
            return;

        PaymentDetailsFragment detailsFragment = (PaymentDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
        if(detailsFragment == null) {
            detailsFragment = PaymentDetailsFragment.newInstance(paymentMethod);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(R.id.fragment_container, detailsFragment, "details");
            ft.b();
        }
    }

    /**
     * Uses the same lookup-then-add pattern as the details screen, keyed on "history".
     */
    private void showHistoryFragment() {
        if(isFinishing())
            return;

        PaymentHistoryFragment historyFragment = (PaymentHistoryFragment) getSupportFragmentManager().findFragmentByTag("history");
        if(historyFragment == null) {
            historyFragment = PaymentHistoryFragment.newInstance(paymentMethod);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(R.id.fragment_container, historyFragment, "history");
            ft.b();
        }
    }

    private void showPremialInfoFragment() {
        if(isFinishing())
            return;

        PremialInfoFragment premialInfoFragment = (PremialInfoFragment) getSupportFragmentManager().findFragmentByTag("premial_info");
        if(premialInfoFragment == null) {
            // Reads premialInfo from paymentMethod, so it needs a loaded payment method.
            premialInfoFragment = PremialInfoFragment.newInstance(paymentMethod.premialInfo);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(R.id.fragment_container, premialInfoFragment, "premial_info");
            ft.b();
        }
    }

    private void showReplenishFragment() {
        if(isFinishing())
            return;

        ReplenishAccountFragment replenishAccountFragment = (ReplenishAccountFragment) getSupportFragmentManager().findFragmentByTag("replenishment");
        if(replenishAccountFragment == null) {
            // Unlike the other screens, the replenish fragment is created without the payment
            // method.
            replenishAccountFragment = ReplenishAccountFragment.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.b(R.id.fragment_container, replenishAccountFragment, "replenishment");
            ft.b();
        }
    }

    /**
     * Returns null until the details fragment has been added, so every caller checks for null.
     */
    private PaymentDetailsFragment getDetailsFragment() {
        return (PaymentDetailsFragment) getSupportFragmentManager().findFragmentByTag("details");
    }

    /**
     * Runs from initViews after setSupportActionBar, so getSupportActionBar returns the toolbar's
     * bar.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.f(true);
            actionBar.d(true);
            actionBar.c(R.drawable.back_button);
            actionBar.b(R.string.back);
        }
    }

    /**
     * Chooses the title from currentFragment. Every value other than 0, 1 and 2 falls to the info
     * title; for example, 3 gives R.string.info with an empty subtitle.
     */
    private void updateTitle() {
        if(actionBar != null) {
            if (currentFragment == 0) {
                // Puts the account number, as a string, into the localized title template.
                actionBar.b(String.format(getString(R.string.account_title_with_number_sign), String.valueOf(paymentMethod.accountNumber)));

                try {
                    // Spans the whole description with the default text style. If building or
                    // applying the span throws, the plain description is set instead.
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(paymentMethod.description);
                    stringBuilder.setSpan(new ColorSpan("", TextStyles.defaultStyle), 0, stringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.a(stringBuilder);
                } catch (Exception e) {
                    e.printStackTrace();

                    actionBar.a(paymentMethod.description);
                }
            } else if (currentFragment == 1) {
                actionBar.d(R.string.history_balance_title);
                // Clears the subtitle so the account description does not stay on the other
                // screens.
                actionBar.a("");
            } else if (currentFragment == 2) {
                actionBar.d(R.string.account_replenishment);
                actionBar.a("");
            } else {
                actionBar.d(R.string.info);
                actionBar.a("");
            }
            setShadowVisible(true);
        }
    }

    /**
     * Every screen switch goes through here. The loader that setToolbarTitle may have shown is
     * hidden first so it does not cover the new screen.
     */
    private void showCurrentFragment() {
        if(isFinishing())
            return;

        hideLoader();

        // A value outside 0–3 adds no fragment but still updates the title.
        switch (currentFragment) {
            case 0: showDetailsFragment(); break;
            case 1: showHistoryFragment(); break;
            case 2: showReplenishFragment(); break;
            case 3: showPremialInfoFragment(); break;
        }

        updateTitle();
    }

    /**
     * onCreate checks only whether the "owned_payment" key is present, not its value.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, PaymentAccountActivity.class);
        intent.putExtra("owned_payment", true);
        return intent;
    }

    @Override
    protected View getSnackbarAnchor() {
        // Snackbars attach to the fragment container when the layout has one, and to the base
        // anchor otherwise.
        View anchor = findViewById(R.id.fragment_container);
        if (anchor == null)
            anchor = super.getSnackbarAnchor();
        return anchor;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // toolbar, toolbarShadow and loader are inherited fields assigned here. The toolbar must
        // become the support action bar before setupActionBar reads it.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbarShadow = findViewById(R.id.toolbar_shadow);
        setSupportActionBar(toolbar);
        setupActionBar();
        loader = (PriravikProgressBar) findViewById(R.id.loader);
    }

    @Override
    public void onPremialClick() {
        Intent intent = new Intent(this, PremiumProgramActivity.class);
        startActivity(intent);
    }

    @Override
    public void hideProgress() {
        hideLoader();
    }

    @Override
    public void setToolbarTitle(String title) {
        // Shows the loader with the given text rather than changing the action bar title.
        showLoader(title);
    }

    @Override
    public void onReplenishClick() {
        presenter.reportReplenishClick();
        currentFragment = 2;
        showCurrentFragment();
    }

    public void setShadowVisible(boolean visible) {
        ViewUtils.setVisibility(toolbarShadow, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14 is the request code used by onCardsChanged.
        if(requestCode == 14) {
            if(resultCode == RESULT_OK) {
                // With a message, it is shown and a card addition is reported. An OK result
                // without one leaves the card reload to onResume through needReloadMethods.
                if(data != null && data.hasExtra("message")) {
                    showSnackbar(getSnackbarAnchor(), data.getStringExtra("message"));
                    presenter.reportCardAdded();
                } else
                    needReloadMethods = true;
            }

            // Runs for every result code, cancel included, whenever the details fragment exists.
            PaymentDetailsFragment detailsFragment = getDetailsFragment();
            if(detailsFragment != null)
                detailsFragment.loadBankCards();
        }
    }

    @Override
    public void onBackPressed() {
        // Any screen other than details steps back to details instead of closing the activity.
        if(currentFragment == 1 || currentFragment == 2 || currentFragment == 3) {
            currentFragment = 0;
            showCurrentFragment();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_account);
        // Reports the screen on every onCreate, including after recreation.
        presenter.reportScreenShown();

        // A fresh start reads the intent. Recreation restores the method, the screen index and the
        // reload flag from the keys written in onSaveInstanceState.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            if(intent.hasExtra("owned_payment")) {
                paymentMethod = ownedPaymentProvider.getOwnedPayment();
            } else {
                paymentMethod = intent.getParcelableExtra("payment_method");
            }
        } else {
            paymentMethod = savedInstanceState.getParcelable("payment_method");
            currentFragment = savedInstanceState.getInt("current_fragment");
            needReloadMethods = savedInstanceState.getBoolean("need_reload_methods");
        }

        // finish() only schedules closing, so initViews still runs. The show methods then skip
        // their fragment transactions because isFinishing() is true.
        if(paymentMethod == null)
            finish();

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar home arrow acts like back, so it also steps to the details screen first.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(needReloadMethods) {
            PaymentDetailsFragment detailsFragment = getDetailsFragment();
            if(detailsFragment != null)
                detailsFragment.loadBankCards();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads.
        outState.putInt("current_fragment", currentFragment);
        outState.putParcelable("payment_method", paymentMethod);
        outState.putBoolean("need_reload_methods", needReloadMethods);
    }

    @Override
    public void onCardsChanged() {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Request code 14 is handled in onActivityResult.
        startActivityForResult(intent, 14);
    }

    @Override
    public void onOptionsInfoClick() {
        currentFragment = 3;
        showCurrentFragment();
    }

    @Override
    public void attachPresenter() {
        super.attachPresenter();
        if(component != null)
            component.inject((PaymentAccountActivity)this);
    }

    @Override
    protected void refreshContent() {
        super.refreshContent();

        // Handles a deep link once. For example, "?action=account&history=1" selects the history
        // screen. "action=addbankcard" opens the card web view only when the user is authorized
        // and cards are both available and allowed. The data is then cleared so later refreshes do
        // not replay the link.
        if(getIntent() != null && getIntent().getData() != null) {
            String action = getIntent().getData().getQueryParameter("action");
            if("account".equals(action) && !TextUtils.isEmpty(getIntent().getData().getQueryParameter("history"))) {
                currentFragment = 1;
            }
            if("addbankcard".equals(action) && AuthNavigator.isAuthorized() && paymentMethod.bankCardsAvailable && paymentMethod.bankCardsAllowed) {
                onCardsChanged();
            }
            getIntent().setData(null);
        }
        showCurrentFragment();
    }

    @Override
    public void onPaymentMethodSelected(int position) {
        // Opens the history screen for the payment method already held; the position does not
        // affect which screen is shown.
        currentFragment = 1;
        showCurrentFragment();
    }

    @Override
    public void onStateUpdated(GeoPoint location) {
        super.onStateUpdated(location);

        // Refreshes content only after the session has loaded.
        if(session.isLoaded()) {
            refreshContent();
        }
    }
}
