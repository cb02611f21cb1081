/*
 * Lets the user enter a sum and start an account top-up. On view creation it first fetches
 * replenishment info, whose reply decides whether the input panel shows and sets the hint and
 * description. Pressing the button sends the typed sum with a new order id. The reply may carry a
 * URL, which opens either inside WebViewActivity with its POST parameters or through another app.
 * Replies arrive as event-bus events filtered by tag, and the host is told to hide its progress
 * after the info reply and after a failed payment request.
 */
package com.priravik.priravik.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.orderacar.R;
import com.priravik.priravik.events.AcquiringAddPayErrorEvent;
import com.priravik.priravik.events.AcquiringAddPayEvent;
import com.priravik.priravik.events.ReplenishmentInfoErrorEvent;
import com.priravik.priravik.events.ReplenishmentInfoEvent;
import com.priravik.priravik.feature.other.web.WebViewActivity;
import com.priravik.priravik.jobs.AcquiringAddPayRequest;
import com.priravik.priravik.jobs.GetReplenishmentInfoRequest;
import com.priravik.priravik.presenters.screens.ReplenishPresenter;
import com.priravik.priravik.ui.activities.PaymentAccountActivity;
import com.priravik.priravik.utils.DateUtils;
import com.priravik.priravik.utils.FontHelper;
import com.priravik.priravik.views.listeners.DebouncedClickListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.priravik.tools.HtmlUtils;
import app.extensions.ViewUtils;

public class ReplenishAccountFragment extends BaseFragment {

    public interface ReplenishCallbacks {
        void setToolbarTitle(String value);
        void hideProgress();
    }

    private ReplenishCallbacks callbacks;
    private Context context;
    private Button replenishButton;
    private EditText sumInput;
    private TextView descriptionView;
    private View panelView;

    public ReplenishPresenter replenishPresenter;
    private String pendingOrderId;

    /**
     * This runs only while the fragment is attached, and it casts the activity to
     * PaymentAccountActivity, so any other host would throw ClassCastException.
     */
    private void setProgressVisible(boolean visible) {
        if (getActivity() != null && isAdded()) {
            ((PaymentAccountActivity)getActivity()).setShadowVisible(visible);
        }
    }

    private void loadReplenishmentInfo() {
        requestDispatcher.enqueue(new GetReplenishmentInfoRequest("get_replenishment_info_job_id", jobTag));
        callbacks.setToolbarTitle(null);
    }

    public static ReplenishAccountFragment newInstance() {
        return new ReplenishAccountFragment();
    }

    @Override
    protected void setViewListeners() {
        super.setViewListeners();
        // Clicks go through ThrottledSubmitListener, whose onThrottledClick sends the payment
        // request.
        replenishButton.setOnClickListener(new ThrottledSubmitListener());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcquiringAddPayErrorEvent(AcquiringAddPayErrorEvent events) {
        if (matchesTag(events, "acquiring_add_pay")) {
            showSnackbar(panelView, getString(R.string.error), Snackbar.LENGTH_SHORT);
            callbacks.hideProgress();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAcquiringAddPayEvent(AcquiringAddPayEvent event) {
        // Only replies with a result are handled: a non-empty message is shown first, then a
        // non-empty URL is opened.
        if (matchesTag(event, "acquiring_add_pay") && event.result != null) {
            eventBus.e(event);
            if (! TextUtils.isEmpty(event.result.getMessage())) {
                showSnackbar(panelView, event.result.getMessage(), Snackbar.LENGTH_SHORT);
            }
            if (! TextUtils.isEmpty(event.result.getUrl())) {
                // A null openInApp counts as true, so the in-app web view is the default; only an
                // explicit false hands the URL to another app through ACTION_VIEW.
                if (event.result.getOpenInApp() == null || event.result.getOpenInApp()) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_url", event.result.getUrl());
                    intent.putExtra("post_params", event.result.getPostParams());
                    intent.putExtra("replenishment", true);
                    startActivityForResult(intent, 14);
                } else {
                    try {
                        // startActivity throws when no app can handle the intent; the catch turns
                        // that, or any other failure, into an error snackbar.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.result.getUrl())));
                    } catch (Throwable e) {
                        showSnackbar(panelView, getString(R.string.error), Snackbar.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReplenishCallbacks) {
            callbacks = (ReplenishCallbacks)context;
            this.context = context;
        } else {
            throw new RuntimeException("Context must implement ReplenishAccountFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_replenish_account, container, false);

        panelView = rootView.findViewById(R.id.replenish_panel);
        sumInput = (EditText)rootView.findViewById(R.id.replenish_sum);
        replenishButton = (Button)rootView.findViewById(R.id.replenish_done);
        descriptionView = (TextView)rootView.findViewById(R.id.replenish_description);
        FontHelper.Companion.applyFonts(sumInput, replenishButton, descriptionView);

        setViewListeners();
        loadReplenishmentInfo();

        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplenishmentInfoErrorEvent(ReplenishmentInfoErrorEvent event) {
        if (! matchesTag(event, "get_replenishment_info_job_id")) return;
        setProgressVisible(true);
        callbacks.hideProgress();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReplenishmentInfoEvent(ReplenishmentInfoEvent event) {
        if (! matchesTag(event, "get_replenishment_info_job_id")) return;
        eventBus.e(event);
        // The progress shadow stays on unless the reply has a non-empty sumHint. For example, a
        // null result or an empty hint keeps it visible, while a non-empty hint shows the panel
        // and turns the shadow off; the description is set only when a result exists.
        boolean showProgress = true;
        if (event.result != null) {
            if (!TextUtils.isEmpty(event.result.sumHint)) {
                ViewUtils.setVisibility(panelView, View.VISIBLE);
                sumInput.setHint(event.result.sumHint);
                showProgress = false;
            } else {
                ViewUtils.setVisibility(panelView, View.GONE);
            }
            descriptionView.setText(HtmlUtils.fromHtml(event.result.description));
        }
        setProgressVisible(showProgress);
        callbacks.hideProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!eventBus.a(this)) {
            eventBus.d(this);
        }
    }

    @Override
    public void attachPresenter() {
        super.attachPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void cancelBackgroundTasks() {
        super.cancelBackgroundTasks();
        eventBus.f(this);
    }

    /**
     * Declared as an inner class so it can reach requestDispatcher, sumInput, pendingOrderId and
     * replenishPresenter of the enclosing fragment.
     */
    private class ThrottledSubmitListener extends DebouncedClickListener {

        ThrottledSubmitListener() {
            super(1000);
        }

        @Override
        public void onThrottledClick(View v) {
            // The sum is sent as the raw input text. The new order id from
            // DateUtils.generateOrderId is stored in pendingOrderId in the same expression that
            // passes it to the request.
            requestDispatcher.enqueue(
                new AcquiringAddPayRequest(
                    "acquiring_add_pay",
                    jobTag,
                    sumInput.getText().toString(),
                    pendingOrderId = DateUtils.generateOrderId()));
            // The presenter is notified after the request is enqueued, whatever its later outcome.
            replenishPresenter.onReplenishClicked();
        }
    }
}
