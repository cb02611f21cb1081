package auth

import com.google.firebase.auth.PhoneAuthProvider

/**
 * The phone verification in progress with the sign-in provider (id, resend token, number) and the
 * token of the last successful sign-in, kept for the life of the process.
 */
object PhoneAuthStore {
    @Volatile private var verificationId: String? = null
    @Volatile private var forceResendingToken: PhoneAuthProvider.ForceResendingToken? = null
    @Volatile private var phoneNumber: String? = null
    @Volatile private var code: String? = null

    fun verificationId(): String? = verificationId
    fun forceResendingToken(): PhoneAuthProvider.ForceResendingToken? = forceResendingToken
    fun phoneNumber(): String? = phoneNumber
    fun code(): String? = code

    fun store(token: String?) {
        code = token
    }

    fun saveVerification(id: String, token: PhoneAuthProvider.ForceResendingToken?, phone: String) {
        verificationId = id
        forceResendingToken = token
        phoneNumber = phone
    }

    /** Drops the verification, and the sign-in token too when clearToken. */
    fun clear(clearToken: Boolean = true) {
        verificationId = null
        forceResendingToken = null
        phoneNumber = null
        if (clearToken) code = null
    }
}
