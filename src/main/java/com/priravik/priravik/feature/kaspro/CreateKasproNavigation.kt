package com.priravik.priravik.feature.kaspro

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.priravik.base.R

// The wallet creation graph's arguments and action (create_kaspro_wallet_nav_graph), as Safe Args
// would generate them: the personal info step hands the confirm step the phone, the name
// (requestId) and the surname (token) it registered.

class CreateKasproConfirmCodeArgs(val phone: String, val requestId: String, val token: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CreateKasproConfirmCodeArgs = CreateKasproConfirmCodeArgs(
            requireNotNull(bundle.getString("phone")) { "Argument \"phone\" is missing" },
            requireNotNull(bundle.getString("requestId")) { "Argument \"requestId\" is missing" },
            requireNotNull(bundle.getString("token")) { "Argument \"token\" is missing" }
        )
    }
}

object CreateKasproPersonalInfoFragmentDirections {
    fun actionNext(phone: String, requestId: String, token: String): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_next
        override fun getArguments(): Bundle = Bundle().apply {
            putString("phone", phone)
            putString("requestId", requestId)
            putString("token", token)
        }
    }
}
