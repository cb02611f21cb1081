package com.priravik.priravik.struct

/** How an option shows on the options screen for an order. */
enum class OptionState { ENABLED, DISABLED, HIDDEN }
