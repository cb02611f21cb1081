/*
 * Stores an AuthResult as a JSON string inside a row with a fixed id of 0, and converts it back;
 * both directions swallow any Throwable.
 */
package app.storage

import com.google.gson.Gson
import network.ApiCall
import com.priravik.priravik.struct.LoginResponse as AuthResult

data class HelloWrapper(
    val id: Int = 0,
    val helloJson: String? = null
) {
    companion object {
        // Carries the generic AuthResult type for Gson deserialization.
        private class HelloTypeToken : ApiCall<AuthResult>()

        /**
         * A null input and a serialization failure both give a wrapper whose helloJson is null.
         */
        fun fromHello(hello: AuthResult?): HelloWrapper {
            return try {
                hello?.let {
                    HelloWrapper(id = 0, helloJson = Gson().toJson(it))
                } ?: HelloWrapper(id = 0, helloJson = null)
            } catch (e: Throwable) {
                HelloWrapper(id = 0, helloJson = null)
            }
        }

        fun toHello(wrapper: HelloWrapper?): AuthResult? {
            val helloJson = wrapper?.helloJson
            // Null or empty JSON returns early, so toHello returns null for anything
            // fromHello(null) produced.
            if (helloJson.isNullOrEmpty()) {
                return null
            }
            return try {
                Gson().fromJson(helloJson, HelloTypeToken().getType())
            } catch (e: Throwable) {
                null
            }
        }
    }
}
