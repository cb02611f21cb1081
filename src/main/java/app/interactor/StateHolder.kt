package app.interactor

interface StateHolder {
    /**
     * The default does nothing, so only stateful implementers override it.
     */
    fun reset() {
        //default empty
    }
}
