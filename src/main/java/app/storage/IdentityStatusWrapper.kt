/*
 * Plain holder for phone, mcc, code and completion flag, with every field nullable and id
 * defaulting to 0.
 */
package app.storage

data class IdentityStatusWrapper(
    val id: Int = 0,
    val idPhone: String? = null,
    val mcc: String? = null,
    val code: String? = null,
    val isCompleted: Boolean? = null
) {
    companion object {
        /**
         * Always sets id to 0; if construction throws, an all-null wrapper with id 0 is returned
         * instead.
         */
        fun create(
            idPhone: String?,
            mcc: String?,
            code: String?,
            isCompleted: Boolean?
        ): IdentityStatusWrapper {
            return try {
                IdentityStatusWrapper(
                    id = 0,
                    idPhone = idPhone,
                    mcc = mcc,
                    code = code,
                    isCompleted = isCompleted
                )
            } catch (e: Throwable) {
                IdentityStatusWrapper()
            }
        }
    }
}
