/*
 * On each call, returns the CreationExtras for view-model creation: the producer's result if a
 * producer exists, else the activity's default extras.
 */
package com.priravik.priravik.feature.edittrip

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

public class ComponentCreationExtrasProvider2(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // With a null producer, the activity's defaults are always used.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
