package com.priravik.priravik.exceptions

import com.priravik.priravik.struct.LoginResponse as AuthResult
import com.priravik.priravik.struct.User

/**
 * Authorization refused by the server; carries the server's answer and, when known, the user that
 * was being authorized.
 */
class AuthException(
    val authResult: AuthResult? = null,
    val user: User? = null,
) : Exception(authResult?.message)
