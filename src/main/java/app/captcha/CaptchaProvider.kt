/*
 * Contract for any component that can suspend and supply a captcha token.
 */
package app.captcha

interface CaptchaProvider {
    suspend fun fetchToken(): String?
}
