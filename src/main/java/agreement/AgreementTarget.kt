/*
 * Names the targets a remote config value can select for texts.
 */
package agreement

enum class AgreementTarget { ORDER, PLACE_AN_ORDER, ENTER_A_CONTRACT }
