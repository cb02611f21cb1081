package app.interactor

import app.model.ErrorData

/**
 * Every check is keyed by the type string. getTypeError may return null.
 */
interface TypeRepository {

    suspend fun isTypeEnabled(type: String): Boolean
    suspend fun isTypeKnown(type: String): Boolean
    suspend fun getTypeError(type: String): ErrorData?
    suspend fun clearType(type: String)
}
