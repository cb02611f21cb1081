/*
 * Supplies CreationExtras for view model creation: the producer's result when a producer is given,
 * otherwise the activity's defaultViewModelCreationExtras, read anew at each invoke.
 */
package com.priravik.priravik.feature.trip

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProviderAlt(private val extrasProducer: kotlin.jvm.functions.Function0<CreationExtras>?,
                                private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
