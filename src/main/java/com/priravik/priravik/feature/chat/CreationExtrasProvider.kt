/*
 * Gives ViewModelLazy the creation extras: the producer's result if one is given, otherwise the
 * activity's default extras.
 */
package com.priravik.priravik.feature.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
