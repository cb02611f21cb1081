package com.priravik.priravik.feature.loader

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.binding.LoaderBinding2
import com.priravik.priravik.struct.DialogButton
import com.priravik.priravik.struct.PushMessage
import kotlinx.coroutines.launch

/**
 * Opened by a button of a message's notification: shows the loader while [LoaderNotificationActionViewModel] reports the
 * button to the server and removes the message from the kept ones, then closes.
 */
class LoaderActivity : HiltLoaderActivity() {

    private val viewModel by viewModels<LoaderNotificationActionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LoaderBinding2.inflate(layoutInflater).root)
        launch {
            viewModel.handleIntent(this@LoaderActivity, intent)
            finish()
        }
    }

    companion object {
        /** What a tap on [button] of [message]'s notification opens. */
        fun createPendingIntent(context: Context, message: PushMessage, button: DialogButton): PendingIntent {
            val intent = Intent(context, LoaderActivity::class.java)
                .putExtra("extraPushMessage", message)
                .putExtra("extraPushMessageButton", button)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return PendingIntent.getActivity(context, (message.uuid + button.uuid).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
