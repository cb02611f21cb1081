/*
 * Shows one payment method's balances and its bound bank cards, and turns user actions into
 * background requests whose results come back as event-bus events on the main thread. The
 * PaymentMethod comes from the fragment arguments on first creation and from the saved state after
 * recreation. display() then decides which panels appear, using the method's flags together with
 * the signed-in profile. Card actions enqueue requests tagged with a string; each subscriber
 * ignores events whose tag does not match, and after a successful change the card list is reloaded
 * through loadBankCards(). The card chosen for removal is held in unbindCardId between the
 * confirmation prompt and the reply, and is saved with the instance state.
 */
package com.priravik.priravik.ui.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.orderacar.R;
import com.priravik.priravik.events.AlfaBindingErrorEvent;
import com.priravik.priravik.events.AlfaBindingEvent;
import com.priravik.priravik.events.GetBankCardsErrorEvent;
import com.priravik.priravik.events.GetBankCardsEvent;
import com.priravik.priravik.events.SetDefaultBankCardErrorEvent;
import com.priravik.priravik.events.SetDefaultBankCardEvent;
import com.priravik.priravik.jobs.AlfaDeleteBindingRequest;
import com.priravik.priravik.jobs.GetBankCardsRequest;
import com.priravik.priravik.jobs.SetDefaultBankCardRequest;
import com.priravik.priravik.models.BankCard;
import com.priravik.priravik.models.PaymentMethod;
import com.priravik.priravik.presenters.screens.PaymentPresenter;
import com.priravik.priravik.utils.AuthNavigator;
import com.priravik.priravik.utils.DateUtils;
import com.priravik.priravik.utils.FontHelper;
import com.priravik.priravik.views.adapters.BankCardsAdapter;
import com.priravik.priravik.views.decorations.AddressItemDecoration;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.extensions.ViewUtils;

public class PaymentDetailsFragment extends BaseFragment {

    /**
     * Implemented by the host this fragment attaches to; onAttach throws for any other host and
     * onDetach clears the reference, so these methods are only reachable while the fragment is
     * attached.
     */
    public interface PaymentDetailsCallbacks {
        void onPremialClick();
        void onPaymentMethodSelected(int id);
        void onReplenishClick();
        void onCardsChanged();
        void onOptionsInfoClick();
    }

    private PaymentDetailsCallbacks callbacks;
    private ViewGroup realPanel;
    private ViewGroup premialPanel;
    private ViewGroup historyPanel;
    private ViewGroup cardsPanel;
    private RecyclerView cardsList;
    private TextView realSubtitle;
    private TextView premialSubtitle;
    private TextView premialDescription;
    private TextView replenishLink;
    private Context context;

    private PaymentMethod paymentMethod;
    /**
     * Id of the card the user asked to unbind, or -1 when no removal is pending; set in
     * onDeleteRequested, read when the dialog is confirmed, and reset to -1 once the delete
     * request succeeds or fails.
     */
    private long unbindCardId = -1;
    /**
     * Created by display() only when the cards panel is shown, so it stays null when cards are
     * unavailable, the method is inactive, or the panel is hidden.
     */
    private BankCardsAdapter cardsAdapter;
    public PaymentPresenter paymentPresenter;

    @Override
    public void onPositiveClick(int dialogId) {
        super.onPositiveClick(dialogId);
        // -9 is the dialog id passed to showAlertDialog in onDeleteRequested, so only the
        // card-removal prompt reaches this branch; the id check skips the request when no card is
        // pending.
        if (dialogId == -9) {
            if (unbindCardId >= 0) {
                // The request uses the same tag that onAlfaBindingEvent and
                // onAlfaBindingErrorEvent filter on.
                requestDispatcher.enqueue(new AlfaDeleteBindingRequest(paymentMethod.id, unbindCardId, "alfa_delete_binding", jobTag));
            }
        }
    }

    @Override
    protected void setViewListeners() {
        super.setViewListeners();
        // Each of these clicks reports to the presenter first and then hands navigation to the
        // host.
        premialPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentPresenter.onPremialClicked();
                callbacks.onPremialClick();
            }
        });
        historyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentPresenter.onHistoryClicked();
                callbacks.onPaymentMethodSelected(paymentMethod.id);
            }
        });
        replenishLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onReplenishClick();
            }
        });
        // The context stored in onAttach is used here, so this must run after attachment. Nested
        // scrolling is turned off for the list, and setHasFixedSize tells RecyclerView that
        // adapter changes do not resize the list itself.
        cardsList.setLayoutManager(new LinearLayoutManager(context));
        cardsList.setNestedScrollingEnabled(false);
        cardsList.setHasFixedSize(true);
        cardsList.addItemDecoration(new AddressItemDecoration(context));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlfaBindingErrorEvent(AlfaBindingErrorEvent events) {
        // On a failed unbind the pending id is cleared and the cards are reloaded, so the list
        // matches the server's state again.
        if (matchesTag(events, "alfa_delete_binding")) {
            showSnackbar(cardsPanel, getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT);
            unbindCardId = -1;
            loadBankCards();
        }
    }

    /**
     * Subscribed as sticky, so a reply posted while this fragment was not registered is still
     * delivered when it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAlfaBindingEvent(AlfaBindingEvent event) {
        if (matchesTag(event, "alfa_delete_binding") && event.result != null) {
            eventBus.e(event);
            if (! TextUtils.isEmpty(event.result.getMessage())) {
                showSnackbar(cardsPanel, event.result.getMessage(), Snackbar.LENGTH_SHORT);
            }
            // The presenter hears of a removal only when an unbind was actually pending; the id is
            // then cleared and the list reloaded either way.
            if (unbindCardId != -1) {
                paymentPresenter.onCardUnbound();
            }
            unbindCardId = -1;
            loadBankCards();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for the layout manager, the item decoration and the HTML formatting
        // in display().
        if (context instanceof PaymentDetailsCallbacks) {
            this.context = context;
            callbacks = (PaymentDetailsCallbacks)context;
        } else {
            throw new RuntimeException("Context must implement PaymentDetailsFragment.Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.payment_info_desription, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_payment_details, container, false);

        if (savedInstanceState == null) {
            // First creation reads the method from the arguments set by newInstance. After
            // recreation both the method and the pending unbind id come from onSaveInstanceState,
            // so card-list changes made by onGetBankCardsEvent carry over.
            paymentMethod = getArguments().getParcelable("payment_method");
        } else {
            paymentMethod = savedInstanceState.getParcelable("payment_method");
            unbindCardId = savedInstanceState.getLong("unbind_card");
        }

        // The info menu is offered only to a signed-in profile with premialLevel above zero and
        // only when paymentInfo is non-empty; for example premialLevel 0 hides it even when
        // paymentInfo is set.
        setHasOptionsMenu(AuthNavigator.isAuthorized() && AuthNavigator.getProfile().premialLevel > 0 && ! TextUtils.isEmpty(paymentMethod.paymentInfo));

        realPanel = (ViewGroup)rootView.findViewById(R.id.real_panel);
        premialPanel = (ViewGroup)rootView.findViewById(R.id.premial_panel);
        historyPanel = (ViewGroup)rootView.findViewById(R.id.history_panel);
        cardsPanel = (ViewGroup)rootView.findViewById(R.id.cards_panel);

        replenishLink = (TextView)realPanel.findViewById(R.id.replenishment);
        // OR-ing in the underline flag keeps any paint flags already set on the view.
        replenishLink.setPaintFlags(replenishLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView realTitle = (TextView)realPanel.findViewById(R.id.real_title);
        realSubtitle = (TextView)realPanel.findViewById(R.id.real_subtitle);
        TextView premialTitle = (TextView)premialPanel.findViewById(R.id.premial_title);
        premialSubtitle = (TextView)premialPanel.findViewById(R.id.premial_subtitle);
        premialDescription = (TextView)premialPanel.findViewById(R.id.premial_description);
        TextView historyTitle = (TextView)historyPanel.findViewById(R.id.history_title);
        TextView cardsTitle = (TextView)cardsPanel.findViewById(R.id.cards_title);
        FontHelper.Companion.applyFonts(realTitle, realSubtitle, premialTitle, premialSubtitle, premialDescription, historyTitle, cardsTitle, replenishLink);

        cardsList = (RecyclerView)cardsPanel.findViewById(R.id.cards_list);

        // The views must be found before these two calls, since both dereference the fields set
        // above.
        setViewListeners();
        display();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBankCardsErrorEvent(GetBankCardsErrorEvent event) {
        if (! matchesTag(event, "get_bank_cards")) return;
        // Only the loading state is reset; the cards already shown stay in place.
        cardsAdapter.setLoading(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetBankCardsEvent(GetBankCardsEvent event) {
        if (! matchesTag(event, "get_bank_cards")) return;
        cardsAdapter.setLoading(false);
        eventBus.e(event);
        // The cards are copied into the method's own list, so the state saved in
        // onSaveInstanceState and the list passed to onAddCardClicked match the reply; when that
        // list is null only the adapter is updated.
        if (paymentMethod.bankCards != null) {
            paymentMethod.bankCards.clear();
            paymentMethod.bankCards.addAll(event.result);
        }

        // The adapter is null when display() left the cards panel hidden.
        if (cardsAdapter != null) {
            cardsAdapter.setCards(event.result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_payment_info) {
            paymentPresenter.onPaymentInfoClicked();
            callbacks.onOptionsInfoClick();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("payment_method", paymentMethod);
        outState.putLong("unbind_card", unbindCardId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetDefaultBankCardErrorEvent(SetDefaultBankCardErrorEvent event) {
        if (! matchesTag(event, "set_default_bank_cards")) return;
        cardsAdapter.setLoading(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetDefaultBankCardEvent(SetDefaultBankCardEvent event) {
        if (! matchesTag(event, "set_default_bank_cards")) return;
        eventBus.e(event);
        // Success shows the server message and reloads the cards, leaving loading on until
        // onGetBankCardsEvent clears it; a null or failed result only clears the loading state.
        if (event.result != null && event.result.isSuccess()) {
            showSnackbar(cardsPanel, event.result.getMessage(), Snackbar.LENGTH_SHORT);
            loadBankCards();
        } else {
            cardsAdapter.setLoading(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!eventBus.a(this)) {
            eventBus.d(this);
        }
    }

    /**
     * The result comes back through onGetBankCardsEvent or onGetBankCardsErrorEvent, both matched
     * on the get_bank_cards tag.
     */
    public void loadBankCards() {
        requestDispatcher.enqueue(new GetBankCardsRequest(paymentMethod.id, "get_bank_cards", jobTag));
    }

    @Override
    public void attachPresenter() {
        super.attachPresenter();
        // With no presenter set, nothing is attached.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void cancelBackgroundTasks() {
        super.cancelBackgroundTasks();
        eventBus.f(this);
    }

    @Override
    protected void display() {
        super.display();

        realSubtitle.setText(paymentMethod.realBalance);

        // The premial panel needs an active method and a signed-in profile with premialLevel above
        // zero. When premialBalance is empty, only the subtitle is cleared and the description
        // keeps its previous text and visibility.
        if (paymentMethod.active && AuthNavigator.isAuthorized() && AuthNavigator.getProfile().premialLevel > 0) {
            ViewUtils.setVisibility(premialPanel, View.VISIBLE);

            if (! TextUtils.isEmpty(paymentMethod.premialBalance)) {
                premialSubtitle.setText(DateUtils.formatHtml(context, paymentMethod.premialBalance, 24), TextView.BufferType.SPANNABLE);

                if (! TextUtils.isEmpty(paymentMethod.premialDescription)) {
                    // CRLF line breaks become HTML breaks before formatting. The result is written
                    // back into paymentMethod, so later display() calls and the saved state see
                    // the converted text.
                    paymentMethod.premialDescription = paymentMethod.premialDescription.replace("\r\n", "<br/>");
                    premialDescription.setText(DateUtils.formatHtml(context, paymentMethod.premialDescription, 16), TextView.BufferType.SPANNABLE);
                    ViewUtils.setVisibility(premialDescription, View.VISIBLE);
                } else {
                    premialDescription.setText("");
                    ViewUtils.setVisibility(premialDescription, View.GONE);
                }

            } else {
                premialSubtitle.setText("");
            }

        } else {
            ViewUtils.setVisibility(premialPanel, View.GONE);
        }

        // The replenish link needs both replenishAvailable and an active method.
        ViewUtils.setVisibility(replenishLink, paymentMethod.replenishAvailable && paymentMethod.active ? View.VISIBLE : View.GONE);

        if (paymentMethod.cardsAvailable && paymentMethod.active) {
            // The panel shows when binding is allowed or at least one card exists; for example, an
            // active method with cardsAvailable, no cards and binding disallowed hides it.
            boolean showBankCards = AuthNavigator.canBindCards() || (paymentMethod.bankCards != null && ! paymentMethod.bankCards.isEmpty());
            ViewUtils.setVisibility(cardsPanel, showBankCards ? View.VISIBLE : View.GONE);
            if (showBankCards) {
                // A new adapter is built on each display() call and is given the method's own
                // bankCards list, the binding permission and the action listener below.
                cardsAdapter = new BankCardsAdapter(paymentMethod.bankCards, AuthNavigator.canBindCards(), new BankCardsAdapter.CardActionListener() {
                    @Override
                    public void onDefaultChanged(long cardId, boolean isDefault) {
                        // Loading stays on until a set-default or card-list event clears it. When
                        // isDefault is false, the request carries null in place of the card id.
                        cardsAdapter.setLoading(true);
                        requestDispatcher.enqueue(new SetDefaultBankCardRequest(paymentMethod.id, isDefault ? cardId : null, "set_default_bank_cards", jobTag));
                    }

                    @Override
                    public void onDeleteRequested(BankCard card) {
                        unbindCardId = card.id;
                        // This only records the choice and asks for confirmation; the request
                        // itself is sent from onPositiveClick when dialog -9 is confirmed.
                        showAlertDialog(String.format(getString(R.string.delete_bind_card), card.name), true, getString(R.string.Yes), getString(R.string.No), null, -9);
                    }

                    @Override
                    public void onCardsUpdated() {
                        paymentPresenter.onAddCardClicked(paymentMethod.bankCards);
                        callbacks.onCardsChanged();
                    }
                });
                cardsList.setAdapter(cardsAdapter);
            }
        } else {
            ViewUtils.setVisibility(cardsPanel, View.GONE);
        }
    }

    /**
     * Stores the method under the same key that onCreateView and onSaveInstanceState read and
     * write.
     */
    public static PaymentDetailsFragment newInstance(PaymentMethod paymentMethod) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payment_method", paymentMethod);
        PaymentDetailsFragment fragment = new PaymentDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
