package map

import android.content.Context
import android.location.Location
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.carto.core.MapPos
import com.carto.core.MapPosVector
import com.carto.graphics.Color
import com.carto.styles.LineJoinType
import com.carto.styles.LineStyleBuilder
import com.carto.styles.MarkerStyleBuilder
import com.carto.utils.BitmapUtils
import com.carto.vectorelements.Line
import com.carto.vectorelements.Marker
import com.priravik.base.R
import utils.ThreadUtils

/** Styles and builds the map's route pins, route line and markers. */
object CalculateRepository {

    /** A marker style with the drawable as its bitmap, sizeDp wide. */
    fun markerStyle(context: Context, drawableId: Int, sizeDp: Float): MarkerStyleBuilder {
        val builder = MarkerStyleBuilder()
        builder.setSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, context.resources.displayMetrics))
        ThreadUtils.drawableToBitmap(ContextCompat.getDrawable(context, drawableId))?.let {
            builder.setBitmap(BitmapUtils.createBitmapFromAndroidBitmap(it))
        }
        return builder
    }

    /** The route line style; a color of 0 means the accent color. */
    fun lineStyle(context: Context, color: Int): LineStyleBuilder {
        val builder = LineStyleBuilder()
        builder.setColor(Color(if (color != 0) color else ContextCompat.getColor(context, R.color.Accent)))
        builder.setWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.resources.displayMetrics))
        builder.setLineJoinType(LineJoinType.LINE_JOIN_TYPE_ROUND)
        return builder
    }

    /** Puts the locations (nulls skipped) on the line; it shows only with two points or more. */
    fun drawRouteLine(context: Context, line: Line?, locations: List<Location?>) {
        line ?: return
        val poses = MapPosVector()
        locations.filterNotNull().forEach { poses.add(MapPos(it.longitude, it.latitude)) }
        line.setPoses(poses)
        line.setVisible(poses.size() > 1)
    }

    /** One pin per known route point: the first is the pickup, the others destinations. */
    fun createRouteMarkers(context: Context, locations: List<Location?>?): List<Marker> {
        val markers = ArrayList<Marker>()
        locations?.forEachIndexed { index, location ->
            location ?: return@forEachIndexed
            val style = markerStyle(context, if (index == 0) R.drawable.ic_route_from else R.drawable.ic_route_to, 10f)
            markers.add(Marker(MapPos(location.longitude, location.latitude), style.buildStyle()))
        }
        return markers
    }
}
