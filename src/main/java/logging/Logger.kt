package logging

import timber.log.Timber

/** The app's log, written through Timber (which logs only where a tree is planted). */
object Logger {

    @JvmStatic
    val instance: Logger
        get() = this

    /** Log lines under one tag. */
    class Tagged(private val tag: String) {
        fun i(message: String) = Timber.tag(tag).i(message)
        fun info(message: String) = Timber.tag(tag).i(message)
        fun debug(message: String, vararg args: Any?) = Timber.tag(tag).d(message, *args)
    }

    @JvmStatic
    fun tag(tag: String): Tagged = Tagged(tag)

    @JvmStatic
    fun log(message: String) = Timber.d(message)

    @JvmStatic
    fun log(tag: String?, message: String) = Timber.tag(tag ?: "Logger").d(message)

    @JvmStatic
    fun logWithTag(tag: String, message: String) = log(tag, message)

    @JvmStatic
    fun i(message: String) = Timber.i(message)

    @JvmStatic
    fun debug(message: String) = Timber.d(message)

    @JvmStatic
    fun debug(tag: String, message: String) = Timber.tag(tag).d(message)

    @JvmStatic
    fun info(message: String) = Timber.i(message)

    @JvmStatic
    fun info(tag: String, message: String) = Timber.tag(tag).i(message)

    @JvmStatic
    fun error(t: Throwable) = Timber.e(t)

    @JvmStatic
    fun error(tag: String, message: String) = Timber.tag(tag).e(message)

    @JvmStatic
    fun error(t: Throwable, message: String) = Timber.e(t, message)

    /** An error worth knowing about in the field: logged as an error. */
    @JvmStatic
    fun report(t: Throwable) = Timber.e(t)

    @JvmStatic
    fun logException(t: Throwable) = Timber.e(t)
}
