/*
 * Shows one ride's chat screen. It inflates the chat layout, wires the message list, toolbar, send
 * button and call menu item, and then copies each view model live value into the views. The view
 * model is built through ViewModelLazy with this package's store, factory and extras helpers, and
 * the factory reads viewModelFactory, so that field must be set before initViews first touches
 * viewModel. A call starts at the menu item, goes through publishRideId and rideIdLive to
 * CallDialog, and ends in onCallContact. That method either calls at once or stores the contact
 * until onResultReceived gets result 4.
 */
package com.priravik.priravik.feature.chat

import app.ui.adapters.MessageAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.BoundTripBinding
import app.binding.ChatBinding
import call.CallDialog
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.struct.Message
import com.priravik.priravik.struct.status.CallContactResponse
import com.priravik.priravik.struct.status.CallMethodResponse
import ui.controls.ToastHelper
import app.extensions.EventTracker
import extensions.IntentHelper
import app.extensions.ViewUtils
import ui.ThrottledClickListener
import logging.Logger
import utils.DimensionUtils
import utils.SnackbarFactory
import utils.ThreadUtils

class ChatActivity : ChatBaseActivity(), CallDialog.CallDialogListener, MessageAdapter.Callback {

    companion object {
        /**
         * Puts the ride id under the "ride_id" key; the view model factory later receives this
         * activity's whole intent.
         */
        fun start(activity: Context, rideId: Long) {
            val intent = IntentHelper.createIntent(activity, ChatActivity::class.java,
                    "ride_id" to rideId)
            activity.startActivity(intent)
        }
    }

    /**
     * Mirrors viewModel.callEnabled and starts false, so the call item stays hidden until the
     * first value arrives.
     */
    private var callAllowed = false
    private lateinit var binding: ChatBinding
    private lateinit var chatBinding: BoundTripBinding

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Starts with an empty list and passes this activity as the callback, so the
     * MessageAdapter.Callback overrides at the end of the class receive its events.
     */
    private val adapter = MessageAdapter(emptyList(), this)

    /**
     * Nothing in this class assigns it, but ChatViewModelFactory reads it when the view model is
     * first created, so an unset field makes that lateinit access throw.
     */
    lateinit var viewModelFactory: ChatViewModelCreator

    /**
     * The store comes from this activity, creation goes through viewModelFactory, and a null
     * extras producer means the default creation extras apply.
     */
    private val viewModel: ChatViewModel by ViewModelLazy(ChatViewModel::class, ViewModelStoreProvider(this),
            { ChatViewModelFactory(this) }, CreationExtrasProvider(null, this))

    /**
     * Set when a send succeeds, so the next showMessages jumps to the newest item once and then
     * clears the flag.
     */
    private var scrollToEnd: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ChatBinding.inflate(layoutInflater)
        chatBinding = binding.chatContent
        val layout = binding.root
        // If the content view cannot be set, onCreate returns before any observer or click
        // listener is wired.
        if (!setContentViewSafely(layout)) return

        initViews()

        setupSendButton()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        ThreadUtils.tintMenu(menu, ContextCompat.getColor(this, R.color.IconLight))
        // This runs again after each invalidateOptionsMenu from the callEnabled observer.
        menu?.findItem(R.id.call_driver)?.isVisible = callAllowed
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.call_driver -> {
                // The call item does not dial; the published ride id reaches the rideIdLive
                // observer, which opens the CallDialog.
                viewModel.publishRideId()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showMessages(list: List<Message>) {
        val oldSize = adapter.itemCount
        adapter.setMessages(list)
        // On the first fill (the old count was 0 and the list now has items), the layout manager
        // is detached and reattached and then the layout animation is scheduled; later updates
        // only notify.
        if (oldSize == 0 && adapter.itemCount > 0) {
            chatBinding.chatMessages.layoutManager = null
            chatBinding.chatMessages.layoutManager = layoutManager
            adapter.notifyDataSetChanged()
            chatBinding.chatMessages.scheduleLayoutAnimation()
        }
        else adapter.notifyDataSetChanged()
        // Takes the last index and clamps it to 0: 10 messages give 9, and none give 0.
        Math.max(adapter.itemCount - 1, 0).let { position ->
            if (scrollToEnd) {
                chatBinding.chatMessages.scrollToPosition(position)
                scrollToEnd = false
            }
            else layoutManager?.findLastVisibleItemPosition()?.let {
                if (it == oldSize - 1) chatBinding.chatMessages.scrollToPosition(position)
            }
        }
    }

    override fun onResultReceived(result: Int) {
        super.onResultReceived(result)
        // Reads the contact stored by showCallMessage and removes it, so each stored contact is
        // dialled at most once.
        if (result == 4) {
            (storage.get("CALL_CONTACT") as CallContactResponse?)?.let { contact ->
                storage.remove("CALL_CONTACT")
                val method = contact.methods.first()
                viewModel.callTo(contact.id, method.number)
                handleCallMethod(method)
            }
        }
    }

    private fun handleCallMethod(method: CallMethodResponse) {
        // A null eventName is sent as an empty string; only a failed result is shown, as a short
        // error snack.
        EventTracker.track(this, method.eventName.orEmpty(), emptyMap()).onFailure {
            showSnack(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
        }
    }

    private fun showCallMessage(contact: CallContactResponse, method: CallMethodResponse) {
        // Stores the contact narrowed to the chosen method, so the first() in onResultReceived
        // returns that same method.
        storage.put("CALL_CONTACT", CallContactResponse(contact.id, contact.name, listOf(method)))
        showMessageDialog(null, method.message, true, getString(R.string.Ok))
    }

    override fun onCallContact(contact: CallContactResponse, allowPayCommand: Boolean) {
        // Only the first method is used. A direct method shows its message and defers the call;
        // any other method is called and tracked at once.
        val method = contact.methods.first()
        if (method.isDirect) {
            showCallMessage(contact, method)
        } else {
            viewModel.callTo(contact.id, method.number)
            handleCallMethod(method)
        }
    }

    override fun initViews() {
        super.initViews()

        setProgressBar(chatBinding.loader)

        setToolbar(binding.appbar.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            ViewUtils.setHomeNavigation(actionBar, this)
            actionBar.setHomeActionContentDescription(R.string.back)
            actionBar.title = getString(R.string.Chat)
        }

        // This is null if the RecyclerView's manager is not a LinearLayoutManager, and then
        // showMessages skips its check for following the end.
        layoutManager = chatBinding.chatMessages.layoutManager as? LinearLayoutManager
        chatBinding.chatMessages.adapter = adapter
        chatBinding.chatMessages.layoutAnimation = AnimationUtils
                .loadLayoutAnimation(applicationContext, R.anim.layout_animation_fall_down)

        // The loader shows before any data arrives; the loading observer then toggles it.
        showLoading(null)
        viewModel.loading.observe(this, ObserverWrapper {
            if (it) showLoading(null) else hideLoading()
        })
        viewModel.subtitle.observe(this, ObserverWrapper {
            // A blank subtitle keeps the "Chat" title. The footer is only ever shown here, never
            // hidden.
            if (it.isNotBlank()) supportActionBar?.title = it
            if (isChatActive()) chatBinding.chatFooter.visibility = View.VISIBLE
        })
        viewModel.callEnabled.observe(this, ObserverWrapper {
            callAllowed = it
            invalidateOptionsMenu()
            Logger.debug("observe isCallAllowed = $it")
        })
        viewModel.driverPhoto.observe(this, ObserverWrapper {
            it?.let { photo -> setDriverPhoto(photo) }
        })
        viewModel.messages.observe(this, ObserverWrapper { messages ->
            val it = messages.orEmpty()
            // The placeholder appears only when both the new list and the current adapter are
            // empty; a null list counts as empty.
            binding.chatContent.emptyChat.visibility = if (it.isEmpty() && adapter.itemCount <= 0) View.VISIBLE else View.GONE
            showMessages(it)
        })
        viewModel.sendResult.observe(this, ObserverWrapper {
            val isReset = it is ChatEvent.ChatEventReset
            // ChatEventReset hides the send button, shows the sending indicator and disables the
            // input. ChatEventSent and ChatEventError restore all three.
            setSendingVisible(isReset)
            chatBinding.chatMessage.isEnabled = !isReset
            when (it) {
                is ChatEvent.ChatEventSent -> {
                    scrollToEnd = true
                    chatBinding.chatMessage.text.clear()
                }
                is ChatEvent.ChatEventError -> showToast(it.message ?: getString(R.string.ConnectionErrorMsg))
                is ChatEvent.ChatEventReset -> {}
            }
        })
        viewModel.rideIdLive.observe(this, ObserverWrapper {
            // Each emitted ride id opens a new CallDialog tagged "call_methods", with this
            // activity as its listener.
            val dialog = CallDialog.newInstance(it, "driver", this, false)
            showDialogFragment(supportFragmentManager, dialog, "call_methods")
        })
        viewModel.callUri.observe(this, ObserverWrapper {
            if (!it.isNullOrBlank()) showToast(it)
        })
        viewModel.rideNotFound.observe(this, ObserverWrapper {
            // Any rideNotFound value closes the screen; only true also shows the error toast.
            finish()
            if (it == true) ToastHelper.showToast(this, R.string.ProgramErrorMsg, false)
        })

        // Lets the view model follow this activity's lifecycle; onDestroy removes it again.
        lifecycle.addObserver(viewModel)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(viewModel)
    }

    override fun setupSendButton() {
        super.setupSendButton()
        chatBinding.chatSend.setOnClickListener(object : ThrottledClickListener(1000) {
            override fun onViewClick(view: View?) {
                // Strips characters up to and including the space from both ends. A blank result
                // shows a prompt instead of sending. The field is cleared only on ChatEventSent.
                val msg = chatBinding.chatMessage.text.toString().trim { it <= ' ' }
                if (msg.isNotBlank()) viewModel.sendMessage(msg) else showToast(getString(R.string.enter_message))
            }
        })
    }

    private fun setDriverPhoto(bitmap: Bitmap) {
        Logger.debug("showDriverPhoto")
        val dstX: Int
        val dstY: Int
        val w: Int
        // Center-crops the image to a square on its shorter side. A 200x300 image gives w=200,
        // dstX=0 and dstY=50; a 300x200 image gives w=200, dstX=50 and dstY=0.
        when {
            bitmap.height > bitmap.width -> {
                w = bitmap.width
                dstX = (bitmap.width - w) / 2
                dstY = (bitmap.height - w) / 2
            }
            bitmap.width > bitmap.height -> {
                w = bitmap.height
                dstX = (bitmap.width - w) / 2
                dstY = (bitmap.height - w) / 2
            }
            else -> {
                w = bitmap.height
                dstX = 0
                dstY = 0
            }
        }
        val imgSize = DimensionUtils.dpToPx(this@ChatActivity, 46)
        val cropBitmap = Bitmap.createBitmap(bitmap, dstX, dstY, w, w)
        // The crop is scaled to 46dp square without filtering and then drawn as a circle for the
        // toolbar icon.
        val bitmap1 = Bitmap.createScaledBitmap(cropBitmap, imgSize, imgSize, false)
        val dr = RoundedBitmapDrawableFactory.create(resources, bitmap1)
        dr.isCircular = true
        supportActionBar?.let {
            it.setIcon(dr)
            // Adds a 24dp start margin to the title once the icon is set.
            toolbar?.titleMarginStart = DimensionUtils.dpToPx(this@ChatActivity, 24)
        }
    }

    override fun showSnackbar(message: String?, duration: Int): Snackbar? {
        return SnackbarFactory.create(binding.vSnackBorder, message, duration)?.also {
            // The offset is reset before subtracting, so the shifts do not build up across calls.
            // The anchor then sits above the footer and the bound-trip panel while they are
            // visible.
            binding.vSnackBorder.translationY = 0f
            if (ViewUtils.isVisible(chatBinding.chatFooter)) binding.vSnackBorder.translationY -= chatBinding.chatFooter.measuredHeight
            if (ViewUtils.isVisible(chatBinding.boundTrip)) binding.vSnackBorder.translationY -= chatBinding.boundTrip.measuredHeight
            it.anchorView = binding.vSnackBorder
        } ?: super.showSnackbar(message, duration)
    }

    private fun showToast(message: String) {
        // Shows a long snackbar, not a toast.
        showSnack(message, Snackbar.LENGTH_LONG, null)
    }

    private fun setSendingVisible(isVisible: Boolean) {
        // INVISIBLE keeps each view's space, so swapping the button and the indicator does not
        // move the footer.
        chatBinding.chatSend.visibility = if (isVisible) View.INVISIBLE else View.VISIBLE
        chatBinding.chatSending.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Fixed answers: the text and flag checks always return false, and the empty-state actions do
     * nothing.
     */
    fun onTextCheck(text: String?) = false

    fun onFlagCheck() = false

    fun onEmptyAction() {
    }

    fun onEmptyDismiss() {
    }

    /** Already in the chat: nothing to open. */
    override fun onChatOpen() {}

    /**
     * Copies the given text to the clipboard instead of sending it and confirms with a snack. Any
     * exception is only logged.
     */
    override fun onMessageSend(text: String) {
        try {
            val clipboard = ContextCompat.getSystemService(this, ClipboardManager::class.java)
            val clip = ClipData.newPlainText("text", text)
            clipboard?.let {
                it.setPrimaryClip(clip)
                showToast(getString(R.string.copied_text))
            }
        } catch (e: Exception) {
            Logger.error(e)
        }
    }
}
