package app.model

import android.content.Context
import com.google.gson.annotations.SerializedName

/**
 * The documents a user may have to upload (remote config "userIdentities"): id names the upload
 * folder, items the documents, each of a type (Code) and maybe required.
 */
class UserIdentities(
    val id: String? = null,
    val items: List<Identity>? = null,
    val country: String? = null,
    val finalized: Boolean? = null,
    val errors: List<Error>? = null
) {
    /** The configured message for a missing or refused item of this type. */
    fun errorFor(type: Identity.Code?): Error? = errors?.firstOrNull { it.type == type }

    class Error(val type: Identity.Code? = null, val message: String? = null)

    /** Why the identity screen was opened; only DEFAULT waits for a finalized config. */
    enum class Trigger(val key: String) {
        DEFAULT("default");

        companion object {
            fun fromKey(key: String?): Trigger? = values().firstOrNull { it.key == key }
        }
    }

    class Identity(
        val type: Code? = null,
        val isRequired: Boolean? = null,
        val title: String? = null,
        val hint: String? = null,
        val description: String? = null,
        val layout: String? = null,
        val active: Boolean? = null,
        val width: Int? = null,
        val height: Int? = null,
        val rules: Rules? = null
    ) {
        /** A document type; value is its file name when uploaded. */
        enum class Code(val value: String) {
            @SerializedName("1") ONE("1"),
            @SerializedName("2") TWO("2"),
            @SerializedName("3") THREE("3"),
            @SerializedName("name") NAME("name"),
            @SerializedName("number") NUMBER("number"),
            @SerializedName("city") CITY("city");

            val code: String get() = value
            val key: String get() = value

            companion object {
                fun fromKey(key: String?): Code? = values().firstOrNull { it.value == key }
            }
        }

        /** How a photo item is taken and checked: a face, one of the allowed texts, the panel's options. */
        class Rules(
            val recognizable: Boolean? = null,
            val allowedTypes: List<String>? = null,
            val options: List<Option>? = null
        ) {
            class Option(val key: String? = null, val title: String? = null) {
                fun label(context: Context): String = title ?: key ?: ""
            }

            enum class Action(val key: String) {
                CAPTURE("capture"),
                CLEAR("clear");

                companion object {
                    fun fromKey(key: String?): Action? = values().firstOrNull { it.key == key }
                }
            }
        }
    }
}
