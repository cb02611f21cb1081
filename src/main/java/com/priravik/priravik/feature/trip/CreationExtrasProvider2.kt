/*
 * Produces CreationExtras for view model creation, letting an optional producer take the place of
 * the activity's own extras.
 */
package com.priravik.priravik.feature.trip

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

// Supplies the creation extras, falling back to the activity's defaults
class CreationExtrasProvider2(private val extrasProducer: kotlin.jvm.functions.Function0<CreationExtras>?,
                              private val activity: ComponentActivity) : kotlin.jvm.functions.Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // When a producer is supplied its result is used outright; the activity's default extras
        // are read only when no producer was given.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
