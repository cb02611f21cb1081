// Stands in for the backend's login extras: restoring a deleted profile from the login screen.
package server

fun loginExtraMembers() = members {
    // Profile recovery after the code: the number's deleted profile comes back as it was.
    "cancelPendingRequest" {
        val account = account()
        if (!account.deleted) return@invoke mapOf("success" to false, "message" to "There is no deleted profile to restore")
        account.deleted = false
        mapOf("success" to true, "message" to "The profile is restored")
    }
}
