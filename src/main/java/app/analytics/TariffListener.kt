/*
 * Declares callbacks for tariff loading state, the tariff list and the options at a position.
 */
package app.analytics

import com.priravik.priravik.struct.Tariff

interface TariffListener {

    fun showLoading()

    fun showTariffs(tariffs: List<Tariff>)

    fun hideLoading()

    fun showOptions(position: Int, enabled: Boolean, options: List<Int>)

}
