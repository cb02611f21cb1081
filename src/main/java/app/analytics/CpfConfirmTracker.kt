/*
 * Declares the CPF confirmation screen's tracking hooks, which CpfConfirmAnalytics implements as
 * one event each.
 */
package app.analytics

interface CpfConfirmTracker {

    fun trackConfirmBack()

    fun trackConfirmSucceed()

    fun trackConfirmFail()

    fun trackFieldsEmpty(cpf: String?, birth: String?)

    fun trackConfirmSkip()

    fun trackConfirmBtn()

    fun trackConfirmNumber()

    fun trackSkipButton(skip: Boolean)

    fun trackConfirmBirth()

}
