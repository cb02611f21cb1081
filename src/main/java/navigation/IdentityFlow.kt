package navigation

/** The identity documents flow: the step that opens IdentityActivity (its key goes out as the screen's trigger). */
object IdentityFlow {

    enum class Step(val key: String) {
        Login("login"),
        Order("order")
    }
}
