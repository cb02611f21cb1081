package com.priravik.priravik.di.modules

import com.priravik.priravik.ui.fragments.BaseBottomSheetDialogFragment

/** What a bottom sheet's component is made for: the sheet itself. */
class BottomSheetModule(val fragment: BaseBottomSheetDialogFragment)
