package com.priravik.priravik.struct.debt

/** What the user owes, trip by trip. */
class DebtDetailsResponse
