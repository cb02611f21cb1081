/*
 * Packs the extras for searching one route point into a Bundle: tariff ids, POI category, point
 * count and index, previous address, neighbours, title and several display flags.
 */
package com.priravik.priravik.feature.address_search

import android.content.Context
import android.os.Bundle
import app.extensions.isTrue
import com.priravik.base.R
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.Tariff
import com.priravik.priravik.struct.route_meta.RoutePoint

object AddressSearchArguments {

    /**
     * @param position позиция данной точки
     * @param currentPoint текущая точка
     * @param points список из всех точек
     * @param tariffs список сегментов
     * @param title заголовок
     */
    fun buildArguments(
        context: Context?,
        position: Int,
        currentPoint: RoutePoint?,
        points: List<RoutePointResponse>,
        tariffs: List<Tariff>,
        date: String?,
        title: String? = null
    ): Bundle {
        val bundle = Bundle()
        bundle.putIntArray("extraTariffIds", tariffs.map { it.id }.toIntArray())
        // The category comes only from the first tariff's route meta at the same index, and is
        // null when either is missing.
        val poiCategories: String? = tariffs.firstOrNull()?.routeMeta?.points?.getOrNull(position)?.category
        bundle.putString("extraPoiCategory", poiCategories)
        bundle.putInt("extraNumberOfPoints", points.size)
        bundle.putInt("extraPointIndex", position)

        val neighbourPoints = mutableListOf<RoutePointResponse?>()
        // A position at or past the end of points stores no previous address.
        if (position < points.size) {
            bundle.putParcelable("extraPreviousAddress", points[position])
        }
        // Near drivers are offered only when date is null or blank.
        bundle.putBoolean("extraShowNearDrivers", date.isNullOrBlank())
        // The previous neighbour is added even if null; the next one is added only when non-null.
        if (position - 1 >= 0) {
            neighbourPoints.add(points[position - 1])
        }
        if (position + 1 < points.size && points[position + 1] != null) {
            neighbourPoints.add(points[position + 1])
        }

        // The title is the explicit title, else the point's meta name, else "departure" for
        // position 0 and "destination" otherwise; it is null without a context.
        val realTitle: String? = title ?:
        currentPoint?.meta?.name ?:
        if (position == 0) {
            context?.getString(R.string.PointOfDeparture)
        } else {
            context?.getString(R.string.Destination)
        }
        bundle.putString("extraSelectedAddressTitle", realTitle)
        // Every point after the first shows the list; the first shows it only if its meta says so.
        bundle.putBoolean("extraAddressesListVisible", currentPoint?.meta?.listVisible.isTrue() || position > 0)
        bundle.putParcelableArrayList("extraNeighbourAddresses", ArrayList(neighbourPoints))

        val hasSearchTariff = tariffs.firstOrNull { it.kind == 1 } != null

        // Example: a kind-1 tariff, position 1, no meta and two non-null points gives true; a
        // third non-null point gives false.
        bundle.putBoolean(
            "extraAllowOrderWithoutAddress",
            hasSearchTariff && currentPoint?.meta == null && position == 1 &&
                    points.count { it != null } <= 2
        )

        return bundle
    }

}
