/*
 * Room row for drawer_items keyed by type, so each type keeps one row; timestamp and cityId
 * default to -1.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "drawer_items", primaryKeys = ["type"])
data class MenuClickItem(

    @ColumnInfo("timestamp") val timestamp: Long = -1L,
    @ColumnInfo("type") val type: String = "",
    @ColumnInfo("cityId") val cityId: Int = -1,
)
