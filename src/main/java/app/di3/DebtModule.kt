/*
 * Wraps DebtRepository's two fetch methods as use cases through bound method references, so each
 * use case calls the repository given here.
 */
package app.di3

import app.data.DebtRepository
import usecase.GetDebtDetailsUseCase
import usecase.GetDebtInfoUseCase

object DebtModule {
    fun debtInfoFetcher(repository: DebtRepository): GetDebtInfoUseCase = GetDebtInfoUseCase(repository::getDebtInfo)
    fun debtDetailsFetcher(repository: DebtRepository): GetDebtDetailsUseCase = GetDebtDetailsUseCase(repository::getDebtDetails)
}
