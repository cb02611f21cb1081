/*
 * Shows one payment method's details and lets the user manage its bound bank cards. newInstance
 * puts the method into the arguments. onViewCreated registers LiveData observers and then asks the
 * view model to load from the saved state or the arguments. Each cardInfo emission rebuilds the
 * panels and the card adapter in bindPaymentMethod. Card actions go to the view model, and their
 * results come back through setDefaultResult, unbindResult and bankCards. The adapter stays locked
 * while a default-card change is pending, and navigation-type actions are passed to the host
 * through Callbacks.
 */
package payment.details

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.payments.account.details.PaymentDetailsBaseFragment
import com.priravik.priravik.feature.payments.account.details.PaymentDetailsViewModel
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.tools.ViewExtension
import com.priravik.tools.remoteconfig.RemoteConfigManager
import app.ui.adapters.BankCardAdapter
import app.analytics.ArrearsContract
import app.analytics.PaymentsAnalytics
import app.binding.PaymentDetailsBinding
import ui.controls.DividerItemDecoration
import app.dialog.AlertDialogFragment
import app.extensions.BooleanUtils
import app.extensions.gone
import app.extensions.setVisible
import app.extensions.visible
import app.ui.FontManager
import app.model.EmptyResponse
import app.model.PaymentDetailsDataset
import utils.SnackbarFactory
import utils.ThreadUtils
import javax.inject.Inject

/**
 * Fragment with the details of a payment method: payment type, promo panel,
 * history link, bound cards section and debt panel.
 */
class PaymentDetailsFragment : PaymentDetailsBaseFragment() {

    /**
     * Callbacks of the payment details screen.
     */
    interface Callbacks {
        fun onAddCard()
        fun onDeleteMethod(methodId: Int)
        fun onCardListChanged()
        fun onPaymentInfoClick()
        fun onEditMethodClick()
        fun onDebtInfoRequested()
    }

    /**
     * Assigned in onCreateView, so any access before the view exists, such as makeSnackbar,
     * throws.
     */
    private lateinit var binding: PaymentDetailsBinding
    private val viewModel: PaymentDetailsViewModel by viewModels()
    private var callbacks: Callbacks? = null
    /**
     * Null until bindPaymentMethod shows the cards section, and replaced on every rebind; each use
     * is a safe call, so it does nothing before then.
     */
    private var adapter: BankCardAdapter? = null

    @Inject
    lateinit var remoteConfig: RemoteConfigManager

    @Inject
    lateinit var paymentsAnalytics: PaymentsAnalytics

    @Inject
    lateinit var debtInfoAnalytics: ArrearsContract

    /**
     * Callbacks are kept only in this field, so a recreated fragment has none until this is called
     * again.
     */
    fun setCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    /**
     * The refreshed list arrives through the bankCards observer and ends in showBankCards.
     */
    fun reloadCards() {
        viewModel.refreshBankCards()
    }

    /**
     * Unlocking here releases the lock set by onCardChecked once a successful change has triggered
     * a reload.
     */
    private fun showBankCards(cards: List<BankCard>) {
        adapter?.setLocked(false)
        adapter?.setCards(cards.toMutableList())
    }

    private fun handlePaymentMessage(id: Long, response: EmptyResponse?) {
        // A null result is ignored entirely, including the analytics event.
        if (response == null) return
        val message = response.message
        if (!message.isNullOrBlank()) {
            showMessage(response.message, Snackbar.LENGTH_SHORT)
        }
        // The analytics event fires only for a real card id; a result carrying -1 shows its
        // message but is not counted as an unbind.
        if (id != -1L) {
            paymentsAnalytics.onCardUnbound()
        }
    }

    private fun bindPaymentMethod(dataset: PaymentDetailsDataset?) {
        val paymentMethod = dataset?.getPaymentMethod()
        with(binding) {
            premialPanel.setOnClickListener {
                paymentsAnalytics.onPremialClick()
                callbacks?.onEditMethodClick()
            }

            historyPanel.setOnClickListener {
                paymentsAnalytics.onHistoryClick()
                paymentMethod?.id?.let { methodId ->
                    callbacks?.onDeleteMethod(methodId.toInt())
                }
                Unit
            }

            replenishment.setOnClickListener { callbacks?.onAddCard() }

            cardsList.apply {
                layoutManager = LinearLayoutManager(context)
                isNestedScrollingEnabled = false
                setHasFixedSize(true)
                // bindPaymentMethod runs on every cardInfo emission, so this guard keeps dividers
                // from stacking up on repeated binds.
                if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(context))
            }

            realSubtitle.text = paymentMethod?.title

            // Promo-bonus section
            if (paymentMethod?.enabled == true && BooleanUtils.isTrue(dataset?.isEnabledPromo())) {
                // The promo panel needs both an enabled method and the dataset's promo flag;
                // otherwise it is hidden below.
                ViewExtension.setVisibility(premialPanel, View.VISIBLE)
                val methodName = paymentMethod.promoTitle
                if (methodName != null && methodName.isNotBlank()) {
                    premialSubtitle.setText(
                        ThreadUtils.createSpannable(
                            requireContext(),
                            paymentMethod.promoTitle, 24
                        ), TextView.BufferType.SPANNABLE
                    )


                    val description = paymentMethod.promoDescription
                    if (!description.isNullOrBlank()) {
                        // Writes back into the payment method itself; a second bind finds no CRLF
                        // left, so for example "a\r\nb" stays "a<br/>b".
                        paymentMethod.promoDescription = description.replace("\r\n", "<br/>")
                        premialDescription.setText(
                            ThreadUtils.createSpannable(requireContext(),
                                paymentMethod.promoDescription ?: "", 16),
                            TextView.BufferType.SPANNABLE
                        )
                        premialDescription.visible()
                    } else {
                        premialDescription.setText("")
                        premialDescription.gone()
                    }
                } else {
                    // A blank promo title clears the subtitle but leaves the panel visible.
                    premialSubtitle.setText("")
                }
            } else {
                premialPanel.gone()
            }

            replenishment.let {
                // OR-ing the flag keeps underlining idempotent across rebinds.
                it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                it.setVisible(
                    paymentMethod != null && paymentMethod.canReplenish == true &&
                            paymentMethod.enabled == true
                )
            }

            // Bind cards section
            if (paymentMethod?.canBindCards == true && paymentMethod.enabled == true) {
                // The section shows when binding is allowed or cards already exist. With binding
                // disallowed and two cards, it is still shown, and the adapter gets false for the
                // binding flag.
                val showBindSection = BooleanUtils.isTrue(dataset?.isAllowedCardBinding()) ||
                        !paymentMethod.bankCards.isNullOrEmpty()
                cardsPanel.setVisible(showBindSection)
                if (showBindSection) {
                    adapter = BankCardAdapter(
                        paymentMethod.bankCards, BooleanUtils.isTrue(
                            dataset?.isAllowedCardBinding()
                        ),
                        object : BankCardAdapter.BankCardListener {
                            override fun onAddClick() {
                                paymentsAnalytics.onAddCardClick(paymentMethod.bankCards)
                                callbacks?.onCardListChanged()
                            }

                            override fun onCardDelete(bankCard: BankCard) {
                                // The resource string is a format pattern; the card title fills
                                // its placeholder.
                                val title = getString(R.string.delete_bind_card)
                                val message = String.format(title, bankCard.title)
                                showMessageDialog(object : AlertDialogFragment.NoOpListener() {
                                    override fun onPositiveClick(which: Int) {
                                        // Runs only after the user confirms with Yes; the unbind
                                        // outcome is delivered through unbindResult.
                                        viewModel.deleteBankCard(
                                            paymentMethod.id,
                                            BooleanUtils.toLong(bankCard.id)
                                        )
                                    }
                                }, message, true, getString(R.string.Yes), getString(R.string.No), null, 0)
                            }

                            override fun onCardChecked(cardId: Long, isChecked: Boolean) {
                                // Locks the list until the request resolves. handleSuccessResponse
                                // or onError unlocks it on failure, and on success the reload
                                // reaches showBankCards. Unchecking sends null instead of the card
                                // id, and a missing method id becomes 0.
                                adapter?.setLocked(true)
                                viewModel.setDefaultBankCard(
                                    paymentMethod.id?.toInt() ?: 0,
                                    if (isChecked) cardId else null
                                )
                            }
                        })
                    cardsList.adapter = adapter
                }
            } else {
                cardsPanel.gone()
            }

            // The remote config may switch the debt panel off with "0", "no" or "false"
            val debtInfoShow = paymentMethod?.debt.let {
                // The config check is case-insensitive, so "False" also hides the panel. A missing
                // config value leaves it shown, and a null or blank debt always hides it. For
                // example, debt "150" with no config value is shown.
                !it.isNullOrBlank() && (remoteConfig.getCachedString("showDebtInfo")
                    ?.lowercase()?.let {
                        it !in listOf("0", "no", "false")
                    } ?: true)
            }
            debtPanel.visibility = if (debtInfoShow) View.VISIBLE else View.GONE
            // The debt text is set even when the panel is hidden.
            debtValue.text = paymentMethod?.debt
            debtPanel.setOnClickListener {
                debtInfoAnalytics.onDebtPanelClick()
                callbacks?.onDebtInfoRequested()
            }
        }
    }

    private fun handleSuccessResponse(response: SuccessMessageResponse?) {
        // A null response counts as failure. On success, reloadCards leads to showBankCards, which
        // does the unlocking.
        if (response != null && response.success) {
            showMessage(response.message, Snackbar.LENGTH_SHORT)
            reloadCards()
        } else {
            adapter?.setLocked(false)
        }
    }

    override fun onError(error: Exception?) {
        super.onError(error)
        // Unlocks the card list so a failed request does not leave it disabled.
        adapter?.setLocked(false)
    }

    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        // Anchors the snackbar to the cards panel and falls back to the base implementation when
        // the factory returns null.
        return SnackbarFactory.create(binding.cardsPanel, message, duration)
            ?: super.makeSnackbar(message, duration)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only reached once isDefault has enabled the options menu through setHasOptionsMenu.
        inflater.inflate(R.menu.payment_info_desription, menu)
        ThreadUtils.tintMenu(menu, ContextCompat.getColor(requireContext(), R.color.IconLight))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = PaymentDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_payment_info) {
            paymentsAnalytics.onPaymentInfoClick()
            callbacks?.onPaymentInfoClick()
        }
        // The base result is returned even after handling the info item, so this method never
        // reports the click as consumed by itself.
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with loadFromBundle in onViewCreated, which prefers this saved bundle over the
        // original arguments.
        viewModel.saveState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FontManager.setRegular(
            binding.realTitle, binding.realSubtitle,
            binding.premialTitle, binding.premialSubtitle, binding.premialDescription,
            binding.historyTitle, binding.cardsTitle, binding.replenishment
        )

        viewModel.run {
            // Observers are tied to the view lifecycle, so they stop when the view is destroyed
            // and do not touch a stale binding.
            isDefault.observe(viewLifecycleOwner) {
                setHasOptionsMenu(it)
            }
            cardInfo.observe(viewLifecycleOwner) {
                bindPaymentMethod(it)
            }
            bankCards.observe(viewLifecycleOwner) {
                showBankCards(it)
            }
            unbindResult.observe(viewLifecycleOwner) {
                handlePaymentMessage(it.first, it.second)
            }
            setDefaultResult.observe(viewLifecycleOwner) {
                handleSuccessResponse(it)
            }
            // Saved state wins over arguments, so after recreation the view model reloads from
            // what saveState wrote rather than from the initial "payment_method" entry.
            loadFromBundle(savedInstanceState ?: arguments)
        }
    }

    companion object {
        fun newInstance(
            paymentMethod: PaymentMethod?,
            callbacks: Callbacks?
        ): PaymentDetailsFragment {
            return PaymentDetailsFragment().apply {
                setCallbacks(callbacks)
                // Only the payment method is written to the arguments, under the key the view
                // model's loadFromBundle reads on first creation.
                arguments = bundleOf("payment_method" to paymentMethod)
            }
        }
    }
}
