package storage

/** Where personal data is stored: one folder per country (the identity config's country or id). */
sealed class StorageFolder(val name: String) {
    class Country(code: String) : StorageFolder(code)
}
