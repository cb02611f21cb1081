/*
 * Lists the account movements of one payment method and shows an empty-state view when the list
 * has no items. The movements are requested once per view creation through a tagged background
 * request. The method comes from the arguments on first creation and from the saved state
 * afterwards. Replies arrive as sticky event-bus events on the main thread; both handlers tell the
 * host to hide its progress, and the error handler also shows a snackbar.
 */
package com.priravik.priravik.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.orderacar.R;
import com.priravik.priravik.events.GetAccountMovementsErrorEvent;
import com.priravik.priravik.events.GetAccountMovementsEvent;
import com.priravik.priravik.jobs.GetAccountMovementsRequest;
import com.priravik.priravik.models.PaymentMethod;
import com.priravik.priravik.ui.widgets.RecyclerViewEmptySupport;
import com.priravik.priravik.utils.FontHelper;
import com.priravik.priravik.views.adapters.MovementsAdapter;
import com.priravik.priravik.views.decorations.AddressItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.priravik.tools.ui.SpacingItemDecoration;

public class PaymentHistoryFragment extends BaseFragment {

    public interface PaymentHistoryCallbacks {
        void setToolbarTitle(String value);
        void hideProgress();
    }

    private PaymentHistoryCallbacks callbacks;
    private RecyclerViewEmptySupport historyList;
    private View emptyView;
    private MovementsAdapter movementsAdapter;
    private Context context;

    private PaymentMethod paymentMethod;

    public static PaymentHistoryFragment newInstance(PaymentMethod paymentMethod) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment_method", paymentMethod);
        PaymentHistoryFragment fragment = new PaymentHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The toolbar title is cleared through the host before the request is sent; its tag is the one
     * both subscribers filter on.
     */
    private void loadMovements() {
        callbacks.setToolbarTitle(null);
        requestDispatcher.enqueue(new GetAccountMovementsRequest(paymentMethod.id, "get_account_movements_job_id", jobTag));
    }

    @Override
    protected void setViewListeners() {
        super.setViewListeners();

        historyList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with null movements and is filled by onGetAccountMovementsEvent. It
        // has to exist before loadMovements runs, which onCreateView ensures by calling
        // setViewListeners first.
        historyList.setAdapter(movementsAdapter = new MovementsAdapter(context, null), false);

        historyList.setEmptyView(emptyView);
        historyList.addItemDecoration(new AddressItemDecoration(context));

        // Converts 16 dp into pixels for the current screen density, for example 32 px at density
        // 2.0, and passes it as the middle spacing argument.
        int sixteen = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        historyList.addItemDecoration(new SpacingItemDecoration(0, sixteen, 0));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PaymentHistoryCallbacks) {
            callbacks = (PaymentHistoryCallbacks)context;
            this.context = context;
        } else {
            throw new RuntimeException("Context must implement PaymentHistoryFragment.Callbacks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_payment_history, container, false);

        // After recreation the saved copy of the method is used instead of the arguments.
        if (savedInstanceState == null) {
            paymentMethod = getArguments().getParcelable("payment_method");
        } else {
            paymentMethod = savedInstanceState.getParcelable("payment_method");
        }

        historyList = (RecyclerViewEmptySupport)rootView.findViewById(R.id.history_list);
        emptyView = rootView.findViewById(R.id.empty_layout);
        ((TextView)emptyView.findViewById(R.id.text)).setText(R.string.history_balance_empty);

        setViewListeners();
        // Runs on every view creation, including after recreation, so the movements are fetched
        // again each time.
        loadMovements();

        FontHelper.Companion.applyFonts((TextView)emptyView.findViewById(R.id.text));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetAccountMovementsErrorEvent(GetAccountMovementsErrorEvent event) {
        if (! matchesTag(event, "get_account_movements_job_id")) return;
        eventBus.e(event);
        callbacks.hideProgress();
        showSnackbar(historyList, getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_LONG);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetAccountMovementsEvent(GetAccountMovementsEvent event) {
        if (! matchesTag(event, "get_account_movements_job_id")) return;
        eventBus.e(event);
        // A null result leaves the list unchanged; the host's progress is hidden either way.
        if (event.result != null) {
            movementsAdapter.setMovements(event.result);
        }
        callbacks.hideProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("payment_method", paymentMethod);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!eventBus.a(this)) {
            eventBus.d(this);
        }
    }

    @Override
    protected void cancelBackgroundTasks() {
        super.cancelBackgroundTasks();
        eventBus.f(this);
    }

}
