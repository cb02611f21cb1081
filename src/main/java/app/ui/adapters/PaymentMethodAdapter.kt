/*
 * Lists payment methods as rows that share one layout, highlights the selected row, colours the
 * account number by availability and forwards taps to PaymentMethodCallbacks. getItemViewType
 * chooses a regular row (0) or a special row (1) from the method's type string, and
 * onBindViewHolder fills the holder for that kind. The list, the selected method and the
 * selectable flag are stored in fields. setPaymentMethods and setSelectable change them and rebind
 * every row. A row bound to a non-null method sets or clears its click, long-click and info
 * listeners on each bind, so a recycled holder never keeps another method's handlers.
 */
package app.ui.adapters

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.extensions.ViewUtils
import helpers.AppHelper
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.tools.ViewExtension

class PaymentMethodAdapter(
    private val context: Context,
    private val callbacks: PaymentMethodCallbacks,
    selectedMethod: PaymentMethod?
) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {

    interface PaymentMethodCallbacks {
        fun onInfoClicked(method: PaymentMethod)
        fun onMethodClicked(method: PaymentMethod)
        fun onKasproWalletClicked()
    }

    /**
     * Each view is found with a safe cast. A missing id or a different view class therefore gives
     * null, and every later use goes through ?. calls. Title and subtitle get the regular font
     * once, when the holder is created.
     */
    open class PaymentMethodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView? = itemView.findViewById<View>(R.id.method_icon) as? ImageView
        val titleView: TextView? = itemView.findViewById<View>(R.id.method_title) as? TextView
        val subtitleView: TextView? = itemView.findViewById<View>(R.id.method_subtitle) as? TextView
        val infoIconView: ImageView? = itemView.findViewById<View>(R.id.method_info) as? ImageView

        init {
            FontManager.setRegular(titleView, subtitleView)
        }
    }

    /**
     * Captures the method at bind time and forwards it to onInfoClicked.
     */
    private inner class MethodInfoClickListener(private val method: PaymentMethod) :
        View.OnClickListener {
        override fun onClick(view: View) {
            callbacks.onInfoClicked(method)
        }
    }

    private inner class MethodLongClickListener(private val method: PaymentMethod) :
        View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            // Copies the method id as plain text under the label "Payment method", then shows a
            // toast. Any throwable is printed and swallowed, so a long press cannot crash the
            // list.
            try {
                val clipboard =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("Payment method", "${this.method.id}")
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(
                    context,
                    context.getString(R.string.payment_method_copied),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            // Returning true consumes the long press, so the row's ordinary click does not also
            // fire.
            return true
        }
    }

    /**
     * Starts as an empty list rather than null. setPaymentMethods may later store null, which
     * getItemCount treats as zero rows.
     */
    private var methods: List<PaymentMethod>? = ArrayList(0)
    /**
     * Null means no explicit selection. In that case bind highlights position 0.
     */
    private var selectedMethod: PaymentMethod? = selectedMethod
    /**
     * When false, the info icon is hidden on every method row.
     */
    private var selectable = true

    // Identifies a method by its id combined with the hash of its type
    private fun getMethodKey(method: PaymentMethod?): Int {
        // A null method gives -1, and a null id counts as 0. A type hash of 0 is replaced by a
        // fixed non-zero constant. Example: id 7 with a type hash of 100 gives 107. The sum is
        // plain Int addition, so it wraps on overflow.
        return method?.let {
            val type: Int = method.id ?: 0
            val name = method.type.hashCode().takeIf { hash -> hash != 0 } ?: 2092883
            type + name
        } ?: -1
    }

    private fun onMethodClick(method: PaymentMethod, view: View) {
        callbacks.onMethodClicked(method)
    }

    private fun onKasproClick(view: View) {
        callbacks.onKasproWalletClicked()
    }

    override fun getItemCount(): Int {
        return methods?.size ?: 0
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        // getItemViewType only returns 0 or 1.
        when (getItemViewType(position)) {
            0 -> {
                // A null list also gives null here and falls through to the blank-row branch
                // below.
                val method = methods?.get(position)

                if (method != null) {
                    val card = method.card

                    // Highlights position 0 when there is no selection, otherwise each row whose
                    // getMethodKey equals the selected method's key. Other rows get a null
                    // background, which removes a highlight left by a recycled holder.
                    if (selectedMethod == null && position == 0 ||
                        selectedMethod != null && (getMethodKey(selectedMethod) == getMethodKey(
                            method
                        ))
                    ) {
                        ViewExtension.setBackground(holder.itemView, ContextCompat.getDrawable(context, R.drawable.selector))
                    } else {
                        ViewExtension.setBackground(holder.itemView, null)
                    }

                    holder.iconView?.setImageResource(AppHelper.getIconRes(method))

                    val account = method.account

                    // The combined title needs a non-empty account, a non-zero balance and a card.
                    // If any is missing, the title falls back to the card alone, then the account
                    // alone, then the method name.
                    if (!account.isNullOrEmpty() && method.balance != 0.0 && card != null) {
                        holder.titleView?.apply {
                            // The SPANNABLE buffer type makes the stored text a Spannable, which
                            // the colouring step below casts to. If the cast fails, colouring is
                            // skipped.
                            setText(String.format(
                                this@PaymentMethodAdapter.context.getString(R.string.account_and_card_title),
                                account, card
                            ), TextView.BufferType.SPANNABLE)
                        }

                        holder.titleView?.text?.let {
                            val spannable = it as? Spannable ?: return@let
                            // Finds the account inside the formatted text. If the format string
                            // leaves it out, indexOf gives -1 and setSpan throws.
                            val index = "$spannable".indexOf(account)
                            // Green only when available is true. False or null gives red.
                            val span = ForegroundColorSpan(
                                ContextCompat.getColor(context,
                                    if (method.available == true)
                                        R.color.GreenColor
                                    else
                                        R.color.RedColor
                                )
                            )
                            // Swallows that out-of-range error and leaves the title uncoloured.
                            runCatching {
                                spannable.setSpan(
                                    span,
                                    index,
                                    index + account.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }.onFailure {
                                holder.titleView?.text as? Spannable
                            }
                        }
                    } else if (card != null) {
                        holder.titleView?.text = card
                    } else if (!account.isNullOrEmpty()) {
                        // Same colouring as the combined title, but using the account-only format
                        // string.
                        holder.titleView?.apply {
                            setText(
                                String.format(this@PaymentMethodAdapter.context.getString(R.string.account_title), account),
                                TextView.BufferType.SPANNABLE
                            )
                        }

                        holder.titleView?.text?.let {
                            val spannable = it as? Spannable ?: return@let
                            val index = "$spannable".indexOf(account)
                            val span = ForegroundColorSpan(
                                ContextCompat.getColor(context,
                                    if (method.available == true)
                                        R.color.GreenColor
                                    else
                                        R.color.RedColor
                                )
                            )
                            runCatching {
                                spannable.setSpan(
                                    span,
                                    index,
                                    index + account.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                            }.onFailure {
                                holder.titleView?.text as? Spannable
                            }
                        }
                    } else {
                        // The plain method name is the last fallback, used when there is neither a
                        // card nor an account.
                        holder.titleView?.text = method.name
                    }

                    val subtitle = method.description

                    // A hidden subtitle is also cleared, so a recycled view does not keep old
                    // text.
                    if (!subtitle.isNullOrEmpty()) {
                        ViewUtils.show(holder.subtitleView)

                        holder.subtitleView?.text = method.description
                    } else {
                        ViewUtils.hide(holder.subtitleView)

                        holder.subtitleView?.text = ""
                    }

                    holder.infoIconView?.contentDescription =
                        context.getString(R.string.PaymentAccountDetails)

                    // The info icon is shown and clickable only when the adapter is selectable and
                    // the method has info. Otherwise its listener is removed as well.
                    if (selectable && method.hasInfo) {
                        ViewUtils.show(holder.infoIconView)

                        holder.infoIconView?.setOnClickListener(MethodInfoClickListener(method))
                    } else {
                        ViewUtils.hide(holder.infoIconView)

                        holder.infoIconView?.setOnClickListener(null)
                    }

                    // Only methods whose available is true respond to taps. False or null clears
                    // the listener.
                    if (method.available == true) {
                        holder.itemView.setOnClickListener {
                            onMethodClick(
                                method,
                                it
                            )
                        }
                    } else {
                        holder.itemView.setOnClickListener(null)
                    }

                    // A method with id 0 gets no copy-to-clipboard long press. A null id still
                    // gets one.
                    if (method.id == 0) {
                        holder.itemView.setOnLongClickListener(null)
                    } else {
                        holder.itemView.setOnLongClickListener(
                            MethodLongClickListener(method)
                        )
                    }
                } else {
                    // A null entry at this position becomes a blank, non-clickable row with the
                    // default account icon.
                    ViewExtension.setBackground(holder.itemView, null)

                    holder.iconView?.setImageResource(R.drawable.ic_account)
                    holder.titleView?.text = ""
                    holder.subtitleView?.text = ""

                    holder.itemView.setOnClickListener(null)
                    holder.itemView.setOnLongClickListener(null)
                }
            }
            1 -> {
                // The special row has fixed texts and always forwards taps to
                // onKasproWalletClicked.
                ViewExtension.setBackground(holder.itemView, null)

                holder.iconView?.setImageResource(R.drawable.ic_account)
                holder.titleView?.text = context.getString(R.string.MaximKasproWallet)

                ViewUtils.show(holder.subtitleView)
                holder.subtitleView?.text = context.getString(R.string.CreateKasproWallet)

                holder.infoIconView?.setImageResource(R.drawable.goto_button)

                holder.itemView.setOnClickListener { onKasproClick(it) }
            }
        }
    }

    /**
     * Every view type inflates item_method, so both row kinds share PaymentMethodViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_method, parent, false)

        return PaymentMethodViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // getOrNull stops an out-of-range position or a null list from throwing. Those cases, like
        // any type string other than "LocalRegisterKaspro", give type 0.
        val method = methods?.getOrNull(position)
        val type = method?.type

        return when (type) {
            "LocalRegisterKaspro" -> 1
            else -> 0
        }
    }

    /**
     * Stores the given list and the new selection, then rebinds all rows. A null list shows no
     * rows.
     */
    fun setPaymentMethods(paymentMethods: List<PaymentMethod>?, method: PaymentMethod?) {
        this.methods = paymentMethods
        this.selectedMethod = method

        notifyDataSetChanged()
    }

    /**
     * Only info-icon visibility depends on this flag, and every row is rebound to apply it.
     */
    fun setSelectable(value: Boolean) {
        selectable = value

        notifyDataSetChanged()
    }

}
