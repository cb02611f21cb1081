/*
 * Declares the two suspending debt reads; only the details may come back null.
 */
package app.data

import com.priravik.priravik.struct.debt.DebtDetailsResponse
import com.priravik.priravik.struct.debt.DebtInfoResponse

interface DebtRepository {
    suspend fun getDebtInfo(): DebtInfoResponse
    suspend fun getDebtDetails(): DebtDetailsResponse?
}
