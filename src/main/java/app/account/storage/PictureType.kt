package app.account.storage

/** How long a downloaded picture is kept: PRIMARY also on disk, TEMP in memory only. dir names the app's private folder for its files. */
enum class PictureType(val dir: String) {
    PRIMARY("primary"),
    TEMP("temp"),
}
