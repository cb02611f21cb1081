package kc

import com.priravik.tools.remoteconfig.RemoteConfigManager

object ErrorMessageResolver {

    /**
     * The remote-config template of the type with "%s" filled by value (e.g. the call-centre number);
     * without a template, value itself.
     */
    @JvmStatic
    fun resolve(remoteConfigManager: RemoteConfigManager, value: String, type: ConnectionErrorType): String {
        val template = remoteConfigManager.getCachedString(type.key)?.takeIf { it.isNotBlank() } ?: return value
        return if (template.contains("%s")) template.replace("%s", value) else template
    }
}
