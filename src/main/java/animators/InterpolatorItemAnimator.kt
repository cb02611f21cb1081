package animators

import android.view.animation.Interpolator
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** The default item animations, with [interpolator] for items that come in. */
class InterpolatorItemAnimator(private val interpolator: Interpolator) : DefaultItemAnimator() {

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        // The default animator resets the view's interpolator when it queues the add.
        val queued = super.animateAdd(holder)
        holder.itemView.animate().interpolator = interpolator
        return queued
    }
}
