package com.priravik.priravik.struct.debt

/** Whether the user owes for past trips. */
class DebtInfoResponse
