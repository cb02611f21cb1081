package com.priravik.priravik.struct.kaspro

/** Whether the user has a wallet account, and of which kind. */
enum class KasproAccountType {
    NotRegistered,
    Basic,
    Premium;

    /** What the menu shows: no wallet yet, or a wallet. */
    enum class State { NOT_REGISTERED, REGISTERED }
}
