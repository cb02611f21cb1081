package favorites

import android.content.Context
import android.content.Intent
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import com.priravik.priravik.struct.Template

/** Publishes the rider's named favourites as launcher shortcuts (long press on the app icon). */
class ShortcutCreator(private val context: Context) {

    /**
     * Replaces the dynamic shortcuts with the named favourites, as many as the launcher takes. Each
     * opens the app with the favourite's id (and the city) as extras.
     */
    fun refresh(templates: ArrayList<Template>, cityId: Int?) {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        val shortcuts = templates.filter { !it.name.isNullOrBlank() }
            .take(ShortcutManagerCompat.getMaxShortcutCountPerActivity(context))
            .map { template ->
                ShortcutInfoCompat.Builder(context, "favorite_${template.id}")
                    .setShortLabel(template.name)
                    .setIntent(Intent(launch).setAction(Intent.ACTION_VIEW)
                        .putExtra("favorite_id", template.id).putExtra("city_id", cityId))
                    .build()
            }
        ShortcutManagerCompat.setDynamicShortcuts(context, shortcuts)
    }
}
