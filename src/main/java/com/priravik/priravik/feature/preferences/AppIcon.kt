package com.priravik.priravik.feature.preferences

/**
 * The launcher icons the app can show. This build has the main icon only.
 */
enum class AppIcon(val key: String) {
    MainIcon("main")
}
