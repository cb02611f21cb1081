/*
 * Turns an ErrorCode into the OrderMessage to show. process dispatches on the code's subtype, and
 * each handler reads the current order state from the repository's orderFlow snapshot, the order
 * interactor, the tariff repository or the country interactor. For several messages the text is
 * built later, by a lambda that receives a getString-capable argument and yields null when that
 * argument is null. A null result means no message, and any subtype not listed gets a
 * ClearedMessage.
 */
package app.interactor

import app.data.OrderRepository
import app.model.OrderMessage
import com.priravik.base.R

internal class CheckOrderInteractorImpl(
    private val repository: OrderRepository,
    private val orderInteractor: OrderInteractor,
    private val tariffsInteractor: TariffRepository,
    private val countryInteractor: CountryInteractor
) : ValueProcessor {

    private fun handleDepartureState(value: ErrorCode.Code10A): OrderMessage? {
        val meta = orderInteractor.getPointMetas()

        return when {
            // The safe call makes a null meta compare false here, so null falls through to the
            // last branch and returns null; a non-null meta with any other first value gets
            // DismissedMessage.
            meta?.first == 0 ->
                OrderMessage.FooterMessage {
                    it?.let {
                        val waypoint = meta.second
                        when {
                            // No point gives the departure prompt; a point with a blank value and
                            // title "Airport" gives SelectPoint formatted with "airport"; a point
                            // that already has a value gives null text.
                            waypoint == null -> it.getString(R.string.SelectPointOfDepartureMsg)
                            waypoint.value.isNullOrBlank() -> it.getString(R.string.SelectPoint, waypoint.title?.lowercase() ?: "")
                            else -> null
                        }
                    }
                }

            meta != null -> OrderMessage.DismissedMessage()
            else -> null
        }
    }

    private fun handleOptionText(value: ErrorCode.Code8): OrderMessage {
        return OrderMessage.SubtitleMessage {
            // Only the first selected option's label is used; with no selection the text is null.
            it?.let { orderInteractor.getSelectedOptions().firstOrNull()?.label(it) }
        }
    }

    private fun handleLoadingState(value: ErrorCode.Code10B): OrderMessage {
        return OrderMessage.LoadingMessage()
    }

    private fun handleTariffId(value: ErrorCode.Code9): OrderMessage {
        // Reads the flow's current value once, so later changes to the order don't alter this
        // message.
        val tariffs = repository.orderFlow.value.tariffs
        val tariff = tariffs?.firstOrNull()
        // With a null or empty tariff list, tariff is null and getCategoryName receives null
        // through the safe call.
        val name = tariffsInteractor.getCategoryName(tariff?.e())

        return OrderMessage.PlainTextMessage(name)
    }

    private suspend fun handleCheckOrderResult(value: ErrorCode.Code200): OrderMessage? {
        val payment = repository.orderFlow.value.paymentMethod
        // A missing method or type counts as "Cash", which never matches below, so the result is
        // null.
        val paymentId = payment?.type ?: "Cash"

        return when {
            // The match ignores case, so "googlepay" also yields a CountryMessage; only this path
            // suspends, for the country lookup.
            paymentId.equals("GooglePay", ignoreCase = true) -> {
                OrderMessage.CountryMessage(paymentId, countryInteractor.getUserCountry())
            }
            else -> null
        }
    }

    private fun handleEmptyState(value: ErrorCode.Code100): OrderMessage {
        return OrderMessage.IdleMessage()
    }

    private fun handleTariffName(value: ErrorCode.Code5): OrderMessage {
        val tariff = repository.orderFlow.value.tariffs
        // Takes the first tariff that has a non-blank hint, not simply the first tariff; if none
        // has one, the hint is null.
        val title = tariff?.firstOrNull { !it.commentHint.isNullOrBlank() }?.commentHint

        return OrderMessage.HintTextMessage(title)
    }

    private fun handleInvalidPhone(value: ErrorCode.Code4): OrderMessage {
        return OrderMessage.HintMessage {
            it?.getString(R.string.enter_valid_phone)
        }
    }

    private fun handleNoneState(value: ErrorCode.Code3): OrderMessage {
        return OrderMessage.EmptyMessage()
    }

    private fun handlePaymentValue(value: ErrorCode.Code1): OrderMessage {
        return OrderMessage.PositionMessage(orderInteractor.getCarrierId())
    }

    private fun handleOptionValue(value: ErrorCode.Code7): OrderMessage {
        val option = orderInteractor.getOptions().firstOrNull()

        return OrderMessage.TextOnlyMessage(option?.title)
    }

    private fun handleStateSnapshot(value: ErrorCode.Code6): OrderMessage {
        return OrderMessage.OptionListMessage(orderInteractor.getAvailableOptions())
    }

    private fun handleTariffMessage(value: ErrorCode.Code2): OrderMessage {
        return OrderMessage.CaptionMessage {
            it?.getString(R.string.SelectTariffMsg)
        }
    }

    private fun handleDestinationMeta(value: ErrorCode.Code11): OrderMessage? {
        val meta = orderInteractor.getPointMetas()

        return when {
            // This is checked before the null and kind branches, so first 1 always gives a header,
            // even for a marketplace point; the text follows the same rules as for departure.
            meta?.first == 1 ->
                OrderMessage.HeaderMessage {
                    it?.let {
                        val point = meta.second
                        when {
                            point == null -> it.getString(R.string.SelectDestinationMsg)
                            point.value.isNullOrBlank() -> it.getString(R.string.SelectPoint, point.title?.lowercase() ?: "")
                            else -> null
                        }
                    }
                }

            meta == null -> null
            // For example, a point of kind "marketplace" with first 3 gives IndexMessage(3); any
            // other kind is dismissed.
            meta.second?.kind == "marketplace" -> OrderMessage.IndexMessage(meta.first)
            else -> OrderMessage.DismissedMessage()
        }
    }

    override suspend fun process(value: ErrorCode): OrderMessage? = when (value) {
            is ErrorCode.Code100 -> handleEmptyState(value)
            is ErrorCode.Code9 -> handleTariffId(value)
            is ErrorCode.Code200 -> handleCheckOrderResult(value)
            is ErrorCode.Code10A -> handleDepartureState(value)
            is ErrorCode.Code11 -> handleDestinationMeta(value)
            is ErrorCode.Code1 -> handlePaymentValue(value)
            is ErrorCode.Code2 -> handleTariffMessage(value)
            is ErrorCode.Code3 -> handleNoneState(value)
            is ErrorCode.Code4 -> handleInvalidPhone(value)
            is ErrorCode.Code5 -> handleTariffName(value)
            is ErrorCode.Code6 -> handleStateSnapshot(value)
            is ErrorCode.Code7 -> handleOptionValue(value)
            is ErrorCode.Code8 -> handleOptionText(value)
            is ErrorCode.Code10B -> handleLoadingState(value)
            else -> OrderMessage.ClearedMessage()
        }
}
