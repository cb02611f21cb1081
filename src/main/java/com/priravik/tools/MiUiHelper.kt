package com.priravik.tools

/** Tells MIUI (Xiaomi) and EMUI (Huawei) firmware apart by the system properties they set. */
object MiUiHelper {

    @JvmStatic
    fun isMiUi(): Boolean = systemProperty("ro.miui.ui.version.name").isNotEmpty()

    @JvmStatic
    fun isEmUi(): Boolean = systemProperty("ro.build.version.emui").isNotEmpty()

    /** The property's value, or "" when it is unset or cannot be read. */
    private fun systemProperty(name: String): String = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as? String
    }.getOrNull().orEmpty()
}
