/*
 * Lists the rider's push messages and keeps the list in step with NotificationsViewModel. Its
 * notifications stream replaces the adapter's contents, its notification stream only redraws the
 * rows, and its error event shows a fixed message. Taps and long presses go to the view model, and
 * a long press also drops the row locally at once.
 */
package com.priravik.priravik.feature.notifications

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.analytics.PushTracker
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.struct.PushMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/** The inbox of push messages: tap marks one read, a long press removes it (with undo). */
@AndroidEntryPoint
class NotificationsActivity : NotificationsActivityBase() {

    @Inject
    lateinit var pushTracker: PushTracker

    private val viewModel: NotificationsViewModel by viewModels()

    private lateinit var adapter: ArrayAdapter<PushMessage>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the layout cannot be set, onCreate stops here, and none of the views, listeners or
        // observers below exist.
        if (!setContentViewSafely(R.layout.activity_notifications)) return
        // Opened from a push: the click is reported once, not again after a restore.
        if (savedInstanceState == null) pushTracker.onPushClicked(intent)

        setSupportActionBar(findViewById<Toolbar>(R.id.tool_bar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.notifications_title)
        }

        // simple_list_item_2 has two text views, and the base adapter fills only text1 (with the
        // item's toString), so getView overwrites both with the message's title and text.
        adapter = object : ArrayAdapter<PushMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val message = getItem(position)
                view.findViewById<TextView>(android.R.id.text1).text = message?.title
                view.findViewById<TextView>(android.R.id.text2).text = message?.text
                // Unread messages stand out; read ones are dimmed.
                view.alpha = if (message?.isRead == true) 0.6f else 1f
                return view
            }
        }
        val list = findViewById<ListView>(R.id.notifications_list)
        list.adapter = adapter
        list.emptyView = findViewById(R.id.notifications_empty)
        // A row's alpha is worked out again only when the row is redrawn, which the notification
        // observer below triggers with notifyDataSetChanged.
        list.setOnItemClickListener { _, _, position, _ ->
            adapter.getItem(position)?.let { viewModel.markNotificationRead(it) }
        }
        list.setOnItemLongClickListener { _, _, position, _ ->
            adapter.getItem(position)?.let { removeNotification(it) }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            true
        }

        lifecycle.addObserver(viewModel)
        // clear and addAll each notify the list, so every emission rebuilds it from the view
        // model's list.
        viewModel.notifications.observe(this) {
            adapter.clear()
            adapter.addAll(it)
        }
        viewModel.notification.observe(this) { adapter.notifyDataSetChanged() }
        viewModel.errorEvent.observe(this) { showMessage(getString(R.string.notifications_load_error)) }
    }

    /**
     * Undo does not put the row back into the adapter; it comes back only when notifications next
     * emits. When showSnackbar returns null, there is no undo.
     */
    private fun removeNotification(notification: PushMessage) {
        viewModel.deleteNotification(notification)
        adapter.remove(notification)
        showSnackbar(getString(R.string.notifications_removed), Snackbar.LENGTH_LONG)
            ?.setAction(R.string.notifications_undo) { viewModel.cancelDeleteAndReload(notification) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
