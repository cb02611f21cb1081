package theme

/** The theme the user picked: fixed light, fixed dark, or following the system. */
enum class ThemeMode {
    LIGHT,
    DARK,
    SYSTEM,
}
