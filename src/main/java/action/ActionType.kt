package action

/** What the button of the cancel-reasons header does; code is the decor's action code from the server. */
enum class ActionType(val code: Int) {
    WaitMore(0),
    IncreasePrice(1),
    AddDestinationPoint(2)
}
