/*
 * Lists the flows that pick which text the main button shows.
 */
package agreement

enum class AgreementFlow {
    UNKNOWN, NORMAL, AGREEMENT_PANEL, AGREEMENT_ON_MAIN
}
