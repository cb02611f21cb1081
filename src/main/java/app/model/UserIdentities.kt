package app.model

import com.google.gson.annotations.SerializedName

/**
 * The documents a user may have to upload (remote config "userIdentities"): id names the upload
 * folder, items the documents, each of a type (Code) and maybe required.
 */
class UserIdentities(
    val id: String? = null,
    val items: List<Identity>? = null
) {
    class Identity(
        val type: Code? = null,
        val isRequired: Boolean? = null
    ) {
        /** A document type; value is its file name when uploaded. */
        enum class Code(val value: String) {
            @SerializedName("1") ONE("1"),
            @SerializedName("2") TWO("2"),
            @SerializedName("3") THREE("3");

            val code: String get() = value
        }
    }
}
