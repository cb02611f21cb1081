package app.data

import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.struct.debt.DebtDetailsResponse
import com.priravik.priravik.struct.debt.DebtInfoResponse

/** The user's debt, as the server reports it on each call. */
class DebtRepositoryImpl(private val api: PriravikApi) : DebtRepository {
    override suspend fun getDebtInfo(): DebtInfoResponse = api.getDebtInfo()
    override suspend fun getDebtDetails(): DebtDetailsResponse? = api.getDebtDetails()
}
