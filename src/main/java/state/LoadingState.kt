package state

/**
 * A loading indicator: shown or not, with an optional text; isBlocking when the screen waits for
 * an outside service (e.g. a sign-in provider) before it can go on.
 */
class LoadingState(val isLoading: Boolean, val message: String? = null, val isBlocking: Boolean = false)
