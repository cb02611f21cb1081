package com.priravik.priravik.struct

/** One line of a payment account's history; the screens show the list as it comes. */
class AccountMovement
