package com.priravik.priravik.struct

/** How the splash screen places and animates a custom picture. */
class CustomSplashSettings(
    val variant: Variant? = null,
    val animationType: AnimationType? = null,
    /** The least time the picture stays, in milliseconds. */
    val duration: Int? = null
) {
    enum class Variant { DEFAULT, ADJUSTS }

    enum class AnimationType { DEFAULT, TRANSLATE_TOP }
}
