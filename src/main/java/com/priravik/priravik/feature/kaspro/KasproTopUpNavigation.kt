/*
 * Reads the top-up screens' arguments from a Bundle and builds the bundle for the action that
 * opens the type info screen. The list screen reads a KasproTopUpMethod and the info screen a
 * KasproTopUpMethodType. Each tries the "method" key first and then its extras key, and throws
 * IllegalArgumentException when both are absent. The direction writes "method", which is the first
 * key the info screen reads.
 */
package com.priravik.priravik.feature.kaspro

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.priravik.base.R
import com.priravik.priravik.struct.KasproTopUpMethod
import com.priravik.priravik.struct.KasproTopUpMethodType

// The top-up graph's arguments and actions (kaspro_wallet_top_up_method_nav_graph), as Safe Args
// would generate them. At the start destination the arguments are the activity's extras, so
// "extraMethod" and "extraType" stand in for "method".

class KasproWalletTopUpTypesListFragmentArgs(val method: KasproTopUpMethod) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KasproWalletTopUpTypesListFragmentArgs {
            // The class loader is set before getParcelable so the bundle can unparcel the app's
            // own Parcelable class.
            bundle.classLoader = KasproTopUpMethod::class.java.classLoader
            // When both keys are present "method" wins; "extraMethod" is read only when "method"
            // gives null.
            val method = bundle.getParcelable<KasproTopUpMethod>("method") ?: bundle.getParcelable("extraMethod")
            return KasproWalletTopUpTypesListFragmentArgs(requireNotNull(method) { "Argument \"method\" is missing" })
        }
    }
}

class KasproWalletTopUpTypeInfoFragmentArgs(val method: KasproTopUpMethodType) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KasproWalletTopUpTypeInfoFragmentArgs {
            bundle.classLoader = KasproTopUpMethodType::class.java.classLoader
            val method = bundle.getParcelable<KasproTopUpMethodType>("method") ?: bundle.getParcelable("extraType")
            return KasproWalletTopUpTypeInfoFragmentArgs(requireNotNull(method) { "Argument \"method\" is missing" })
        }
    }
}

object KasproTopUpTypesListFragmentDirections {
    fun actionToTypeInfo(method: KasproTopUpMethodType): NavDirections = object : NavDirections {
        override fun getActionId(): Int = R.id.action_to_type_info
        // The "method" key matches the first key KasproWalletTopUpTypeInfoFragmentArgs.fromBundle
        // tries.
        override fun getArguments(): Bundle = Bundle().apply { putParcelable("method", method) }
    }
}
