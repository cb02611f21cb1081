/*
 * Dagger assisted factory that builds TariffsPanelViewModel from a possibly null argument Bundle.
 */
package app.tariff

import android.os.Bundle
import dagger.assisted.AssistedFactory

@AssistedFactory
interface TariffsPanelViewModelFactory {

    fun create(args: Bundle?): TariffsPanelViewModel
}
