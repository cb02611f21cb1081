/*
 * Replaces the stored onboarding entry of the same type. It returns null when no onboarding is
 * given and Unit after saving.
 */
package app.data

import com.priravik.priravik.data.NewLocalDataSourceImpl
import app.model.Onboarding
import app.storage.OnboardingWrapper

internal class SaveOnboardingCoroutine(private val onboarding: Onboarding?,
                              private val dataSource: NewLocalDataSourceImpl) {
    suspend operator fun invoke(): Unit? {
        val onboarding = onboarding ?: return null
        dataSource.db.onboardingDao().run {
            // A null type skips the delete, so the row is only inserted; errors here are not
            // caught.
            onboarding.type?.apply {
                deleteByType(this)
            }
            insert(OnboardingWrapper.toWrapper(onboarding))
        }
        return Unit
    }
}
