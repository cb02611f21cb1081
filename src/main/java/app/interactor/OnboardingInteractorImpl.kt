package app.interactor

import app.data.LocalDataStore
import app.model.ErrorData
import app.model.Onboarding

/**
 * Onboardings kept in the local store: each type is shown once; markStep records that it was.
 */
class OnboardingInteractorImpl(private val localDataSource: LocalDataStore) : TypeRepository, OnboardingInteractor {

    override suspend fun wasShown(type: String): Boolean = localDataSource.loadConfig(type)?.getIsShown() == true

    // A type still to be shown needs its onboarding.
    override suspend fun isSupportedType(type: String): Boolean = !wasShown(type)

    override suspend fun isFeatureEnabled(type: String): Boolean = !wasShown(type)

    override suspend fun getOnboarding(type: String): ErrorData? = if (wasShown(type)) null else ErrorData(code = type)

    /** The onboarding to show now, once; null when it was shown before. */
    override suspend fun markStep(type: String): ErrorData? =
        getOnboarding(type)?.also { localDataSource.saveSetting(Onboarding(type, true)) }

    override suspend fun clearType(type: String) {
        localDataSource.saveSetting(Onboarding(type, false))
    }
}
