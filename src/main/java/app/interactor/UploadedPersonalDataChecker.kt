/*
 * Reports, by suspending, whether the user's personal data has already been uploaded.
 */
package app.interactor

import android.content.Context

interface UploadedPersonalDataChecker {
    suspend fun isPersonalDataUploaded(context: Context): Boolean
}
