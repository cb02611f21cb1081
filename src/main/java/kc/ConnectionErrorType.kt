package kc

/** Which message an error text is for; each has its remote-config template (see ErrorMessageResolver). */
enum class ConnectionErrorType(val key: String) {
    NO_CONNECTION("error_no_connection"),
    REGION_BLOCKED("error_region_blocked"),
    MENU("menu_header")
}
