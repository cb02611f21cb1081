package config

/**
 * This build's settings, read by name through several accessors (`get()`, `instance()`,
 * `getInstance()`, `appInstance()`, `config()`, `getAppConfig()`): each is this one object.
 * Debug is off, the SDK keys are empty, so those SDKs stay unstarted.
 */
object AppComponent {

    private const val APPLICATION_ID = "com.priravik.priravik"
    private const val VERSION_NAME = "1.0"
    private const val VERSION_CODE = 1

    fun get(): AppComponent = this
    fun instance(): AppComponent = this
    @get:JvmName("instanceRef")
    val instance: AppComponent
        get() = this
    fun getInstance(): AppComponent = this
    fun appInstance(): AppComponent = this
    fun config(): AppComponent = this
    fun getAppConfig(): AppComponent = this

    val isDebug: Boolean = false
    @get:JvmName("isDebugModeFlag")
    val isDebugMode: Boolean
        get() = isDebug
    fun isDebugMode(): Boolean = isDebug
    fun isDebugEnabled(): Boolean = isDebug
    val isOutOfStore: Boolean = false
    fun isTestOrderEnabled(): Boolean = false

    val packageName: String = APPLICATION_ID
    val applicationId: String = APPLICATION_ID
    fun appId(): String = APPLICATION_ID
    val versionName: String = VERSION_NAME
    fun version(): String = VERSION_NAME
    @get:JvmName("versionCodeValue")
    val versionCode: Int = VERSION_CODE
    fun getVersionCode(): Int = VERSION_CODE
    val buildTimestamp: Long = 0L

    /** Scheme of the app's deep links, also sent to the server in the `Url-Scheme` header. */
    val deepLinkScheme: String = "priravik"
    fun scheme(): String = deepLinkScheme

    /** ARGB of the brand accent. */
    fun getAccentColor(): Int = 0xFFFFC107.toInt()

    val appsFlyerKey: String = ""
    fun appsFlyerKey(): String = appsFlyerKey
    fun isAppsFlyerEnabled(): Boolean = appsFlyerKey.isNotEmpty()
    val flurryKey: String = ""

    /**
     * Remote config values: no remote config service is reached, so a run on this machine gives them
     * in the system property `priravik.remoteConfig` (`key=value,key=value`; a comma followed by no `key=` stays in the
     * value, as in JSON); none by default.
     */
    fun remoteConfigSource(): Map<String, String> =
        System.getProperty("priravik.remoteConfig").orEmpty().split(Regex(",(?=\\s*\\w+=)")).filter { '=' in it }
            .associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

    /**
     * Hosts tried after the stored ones: the comma-separated system property `priravik.extraHosts`
     * (how a run on this machine points the app at a local server), none by default.
     */
    fun extraHosts(): List<String> =
        System.getProperty("priravik.extraHosts").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /** Plain HTTP is kept only when a given extra host uses it; otherwise URLs go to https. */
    fun allowsHttp(): Boolean = extraHosts().any { it.startsWith("http:") }
}
