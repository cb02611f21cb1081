package interactors

/** The settings interactor as the screens and PushService name it. */
typealias SettingsInteractor = app.interactor.SettingsRepository
