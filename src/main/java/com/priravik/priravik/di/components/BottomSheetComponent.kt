package com.priravik.priravik.di.components

import app.di.AppGraph
import com.priravik.priravik.di.modules.BottomSheetModule
import com.priravik.priravik.ui.fragments.BaseBottomSheetDialogFragment

/** A bottom sheet's component, made per sheet over the app's container. */
class BottomSheetComponent(val graph: AppGraph, val module: BottomSheetModule) {

    /** The base sheet has no injected fields; a sheet's own component (plus) fills its fields. */
    fun inject(fragment: BaseBottomSheetDialogFragment) {}
}

fun AppGraph.bottomSheetComponent(module: BottomSheetModule) = BottomSheetComponent(this, module)
