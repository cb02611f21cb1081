package model

/** The field being edited and the rules its input must pass (e.g. "notEmpty", "validEmail"). */
class FieldValidationState(
    val field: ProfileFieldUi?,
    val inputMasks: List<String>
)
