/*
 * Callback contract for receiving wear actions whose payload type is WearTrip.
 */
package wear.sync

import com.priravik.feature.wear.models.WearAction
import com.priravik.feature.wear.models.WearTrip

interface WearMessageReceiver {
    fun onAction(action: WearAction<WearTrip>)
}
