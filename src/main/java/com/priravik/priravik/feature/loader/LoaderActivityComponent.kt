package com.priravik.priravik.feature.loader

/** The activity component's part that fills [LoaderActivity]'s fields (HiltLoaderActivity calls it). */
interface LoaderActivityComponent {
    fun injectLoaderActivity(activity: LoaderActivity)
}
