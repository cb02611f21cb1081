/*
 * Holds the state of an order comment screen. Init reads the comment, hint and options from the
 * Bundle and publishes them with the order from OrderInteractor. The UI then feeds text through
 * setComment and choices through selectOption, and submit checks both. Selections sit in a
 * LinkedHashMap keyed by option id, so reselecting an id replaces its option but keeps its first
 * position. submit publishes commentError for a missing or blank comment and republishes the order
 * when an option lacks a value. Only when neither happens does it publish the comment with the
 * selected options.
 */
package app.order.comment

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.extensions.BooleanUtils
import app.interactor.OrderInteractor
import utils.postMain
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.Order

class OrderCommentViewModel(args: Bundle, private val orderInteractor: OrderInteractor) : CoroutineViewModel() {

    private val commentAndHintData = MutableLiveData<Pair<String, String>>()
    val commentAndHint: LiveData<Pair<String, String>> = commentAndHintData

    private val optionsAndOrderData = MutableLiveData<Pair<List<Option>, Order>>()
    val optionsAndOrder: LiveData<Pair<List<Option>, Order>> = optionsAndOrderData

    private val commentErrorData = MutableLiveData<Unit>()
    val commentError: LiveData<Unit> = commentErrorData

    private val orderData = MutableLiveData<Order>()
    val order: LiveData<Order> = orderData

    private val commentWithOptionsData = MutableLiveData<Pair<String, List<Option>>>()
    val commentWithOptions: LiveData<Pair<String, List<Option>>> = commentWithOptionsData

    private val selectedOptions = LinkedHashMap<Int, Option>()
    private var comment: String? = null

    init {
        // Missing extras fall back to empty text or an empty list, so both pairs are always posted
        // even when the caller passed nothing.
        val commentHint = args.getString(OrderCommentViewModelFactory.EXTRA_COMMENT_HINT) ?: ""
        val comment = args.getString(OrderCommentViewModelFactory.EXTRA_COMMENT) ?: ""
        val options = args.getParcelableArrayList<Option>(OrderCommentViewModelFactory.EXTRA_OPTIONS) ?: listOf()
        commentAndHintData.postMain(Pair(comment, commentHint))
        optionsAndOrderData.postMain(Pair(options, orderInteractor.order))
    }

    fun setComment(comment: String) {
        this.comment = comment
    }

    fun selectOption(option: Option) {
        selectedOptions[option.id] = option
    }

    fun submit() {
        var hasCommentError = false
        // Local copy so the blank check and the published pair below use one and the same value.
        val comment = comment
        if (comment.isNullOrBlank()) {
            commentErrorData.postMain(Unit)
            hasCommentError = true
        }
        // the first option that still lacks a value, either unselected or selected without one
        var emptyValuedOption = null as Option?
        optionsAndOrderData.value?.also { (options) ->
            for (optionItem in options) {
                val selectedOpt = selectedOptions[optionItem.id]
                // An option counts as empty when its own value is missing and nothing was selected
                // for its id, or when the selection for its id reports a missing value. For
                // example, an option that has a value but no selection passes.
                if (optionItem.isValueMissing() && selectedOpt == null
                        || BooleanUtils.isTrue(selectedOpt?.isValueMissing())
                ) {
                    emptyValuedOption = optionItem
                    break
                }
            }
        }
        if (emptyValuedOption != null) {
            orderData.postMain(orderInteractor.order)
        }
        // Both checks run before this, so the comment error and the order refresh can fire in one
        // call. The !! holds because a null comment has already set hasCommentError.
        if (!hasCommentError && emptyValuedOption == null) {
            commentWithOptionsData.postMain(Pair(comment!!, selectedOptions.values.toList()))
        }
    }

}
