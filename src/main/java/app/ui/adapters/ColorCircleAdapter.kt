/*
 * Shows a row of colored circles, one per color string, and tracks which one is selected. Each
 * bind tints the circle's background from the string and shows a selector icon only on the row
 * whose string equals selectedColor exactly. A tap reports the color through ColorSelectListener,
 * stores it as selectedColor and rebinds every row, so the selector moves from the old row to the
 * new one.
 */
package app.ui.adapters

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import app.extensions.ViewUtils
import app.binding.ItemCircleImageBinding

class ColorCircleAdapter(
    private val colors: List<String>?,
    private var selectedColor: String?,
    private val callbacks: ColorSelectListener
) : RecyclerView.Adapter<ColorCircleAdapter.ColorViewHolder>() {

    interface ColorSelectListener {
        fun onColorSelected(color: String?)
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        // A non-empty string must be one Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // parsing throws IllegalArgumentException.
        val color = colors?.get(position)
        if (!color.isNullOrEmpty()) {
            // 1. 丸（背景）の色を設定
            (holder.imageView?.background?.current?.mutate() as? GradientDrawable)?.setColor(Color.parseColor(color))
            
            // 2. 選択中のアイコンを表示するか
            if (color == selectedColor) {
                ViewUtils.show(holder.selectorView)
            } else {
                ViewUtils.gone(holder.selectorView)
            }
        }
        holder.itemView.setOnClickListener { v -> onColorClick(holder, color, v) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_circle, parent, false)
        return ColorViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return colors?.size ?: 0
    }

    inner class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable: a missing or differently typed view leaves them null, and the
         * ?. calls in onBindViewHolder then skip tinting.
         */
        val selectorView: ImageView? = itemView.findViewById<View>(R.id.item_circle_selector) as? ImageView
        val imageView: ImageView? = ItemCircleImageBinding.bind(itemView).circleImage
    }

    private fun onColorClick(holder: ColorViewHolder, color: String?, view: View) {
        // The selector shows at once; the full rebind that follows hides it on the previously
        // selected row.
        ViewUtils.show(holder.selectorView)
        callbacks.onColorSelected(color)
        selectedColor = color
        notifyDataSetChanged()
    }
}
