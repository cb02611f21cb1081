package com.priravik.priravik.struct

/** Whether an option applies to an order's (or a favourite's) tariffs. */
enum class OptionVisibility { VISIBLE, HIDDEN }
