package usecase

import com.priravik.priravik.struct.debt.DebtInfoResponse

/** Loads whether the user owes for past trips. */
class GetDebtInfoUseCase(private val load: suspend () -> DebtInfoResponse) {
    suspend operator fun invoke(): DebtInfoResponse = load()
}
