package com.priravik.priravik.struct.status

/** A car's number plate: the plate picture and the number pieces drawn on it. */
class Plate(
    val imageUrl: String? = null,
    val number: String? = null,
    val pieces: List<Piece>? = null
) {
    fun imageUrl() = imageUrl

    /** The number; OrderState keys the plate picture by it. */
    fun c() = number

    /** A run of text on the plate, placed at x, y with its own size and colour. */
    class Piece(
        val text: String? = null,
        val color: String? = null,
        val size: Double? = null,
        val x: Double? = null,
        val y: Double? = null
    )
}
