package app.account.storage

/** How long a downloaded picture is kept: PRIMARY also on disk, TEMP in memory only. */
enum class PictureType {
    PRIMARY,
    TEMP,
}
