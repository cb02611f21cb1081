/*
 * Converts TariffListener callbacks into analytics events and holds no state. The loading
 * callbacks log fixed event names. showTariffs reports the listed parent ids. showOptions picks a
 * single-choice or multi-choice event from the add flag and the current selection.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.google.gson.Gson
import com.priravik.priravik.struct.Tariff
import java.util.LinkedHashMap

class TariffTracker(private val analytics: AnalyticsTracker) : TariffListener {
    override fun showLoading() {
        analytics.logEvent("bTariffInfo")
    }

    override fun showTariffs(list: List<Tariff>) {
        if (list.isNotEmpty()) {
            // Nothing is logged for an empty list. Otherwise the parent ids are serialized with a
            // new Gson into a JSON array string and sent under "id_tariff".
            analytics.logEventWithParam("bTariffOk", "id_tariff", Gson().toJson(list.map { it.parentId }))
        }
    }

    override fun hideLoading() {
        analytics.logEvent("tTariffsOpen")
    }

    override fun showOptions(
        id: Int,
        canAddTariff: Boolean,
        selectedIds: List<Int>
    ) {
        // This takes the single branch when adding is off and exactly one tariff is selected. It
        // takes the multi branch when adding is on and the selection is non-empty. Other cases log
        // nothing, for example adding off with two selected. As an example, id 4, adding on and
        // selection [2,4] sends tp "4" and st "1".
        if (!canAddTariff && selectedIds.size == 1) {
            analytics.logEventWithParam("cTariff", "tp", id.toString())
        } else if (selectedIds.isNotEmpty() && canAddTariff) {
            analytics.logEventWithParams("cTariffMulti", AnalyticsParams.buildParams(LinkedHashMap(),
                "tp" to id.toString(),
                "st" to if (selectedIds.contains(id)) "1" else "0"
            ))
        }
    }


}
