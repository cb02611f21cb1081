/*
 * A bottom sheet that edits a comment and the order's options, with all state kept in an
 * OrderCommentViewModel built from this fragment's arguments. newInstance stores the inputs, and
 * onViewCreated binds each view-model stream to a view and each edit back to the view model. Done
 * calls submit, whose outcome comes back through those same observers.
 */
package comment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di.BaseApplication
import app.order.comment.OrderCommentViewModel
import app.order.comment.OrderCommentViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.OptionState

/**
 * The comment to a route point with the order's options to fill (OrderCommentViewModel). Done hands
 * the comment and the filled options to the listener once the view model accepts them.
 */
class CommentDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun onCommentChanged(comment: String?, options: List<Option>?)
    }

    companion object {
        /**
         * Only the three values go into the arguments, while the listener lives in a field, so a
         * dialog recreated from its arguments has none and Done then just dismisses.
         */
        fun newInstance(comment: String?, hint: String?, options: ArrayList<Option>?, listener: Listener) = CommentDialog().apply {
            this.listener = listener
            arguments = bundleOf(
                OrderCommentViewModelFactory.EXTRA_COMMENT to comment,
                OrderCommentViewModelFactory.EXTRA_COMMENT_HINT to hint,
                OrderCommentViewModelFactory.EXTRA_OPTIONS to options
            )
        }
    }

    private var listener: Listener? = null

    /**
     * Created lazily in onViewCreated, after newInstance has set the arguments (requireArguments()
     * throws otherwise); the factory ignores modelClass and always builds an
     * OrderCommentViewModel, hence the unchecked cast.
     */
    private val viewModel: OrderCommentViewModel by lazy {
        val graph = (requireContext().applicationContext as BaseApplication).graph
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                OrderCommentViewModel(requireArguments(), graph.orderInteractor) as T
        })[OrderCommentViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_comment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val comment = view.findViewById<EditText>(R.id.etComment)
        viewModel.commentAndHint.observe(viewLifecycleOwner) { (text, hint) ->
            if (comment.text.isEmpty()) comment.setText(text)
            if (hint.isNotEmpty()) comment.hint = hint
        }
        comment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = viewModel.setComment(s.toString())
        })
        // The order's options that it offers, each with its value to fill; a required one is marked.
        val options = view.findViewById<LinearLayout>(R.id.llCommentOptions)
        viewModel.optionsAndOrder.observe(viewLifecycleOwner) { (offered, order) ->
            options.removeAllViews()
            // All rows are rebuilt on each emission; HIDDEN options get no row, and any state
            // other than ENABLED shows a disabled field.
            offered.filter { it.stateFor(order) != OptionState.HIDDEN }.forEach { option ->
                options.addView(EditText(requireContext()).apply {
                    hint = option.label(context) + if (option.isRequired) " *" else ""
                    setText(option.value())
                    isEnabled = option.stateFor(order) == OptionState.ENABLED
                    // Added after setText, so the initial value does not reach selectOption; each
                    // later edit sends a clone holding the typed text.
                    doAfterTextChanged { viewModel.selectOption(option.clone().apply { updateValue(it?.toString()) }) }
                })
            }
        }
        viewModel.commentError.observe(viewLifecycleOwner) { comment.error = getString(R.string.comment_empty) }
        // Sent when an offered option still has no value.
        viewModel.order.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), R.string.comment_option_missing, Toast.LENGTH_SHORT).show()
        }
        viewModel.commentWithOptions.observe(viewLifecycleOwner) { (text, options) ->
            listener?.onCommentChanged(text, options)
            dismiss()
        }
        // submit() answers through the observers above: the comment error, the toast, or the
        // listener call followed by dismiss.
        view.findViewById<View>(R.id.bCommentDone).setOnClickListener { viewModel.submit() }
    }
}
