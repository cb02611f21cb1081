package app.interactor

import app.model.ErrorData

/**
 * One-time hints (onboardings), keyed by their type. markStep may return null.
 */
interface TypeRepository {

    suspend fun isSupportedType(type: String): Boolean
    suspend fun wasShown(type: String): Boolean
    suspend fun markStep(type: String): ErrorData?
    suspend fun clearType(type: String)
}
