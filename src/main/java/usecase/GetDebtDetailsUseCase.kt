package usecase

import com.priravik.priravik.struct.debt.DebtDetailsResponse

/** Loads what the user owes, trip by trip; null when the server sends nothing. */
class GetDebtDetailsUseCase(private val load: suspend () -> DebtDetailsResponse?) {
    suspend operator fun invoke(): DebtDetailsResponse? = load()
}
