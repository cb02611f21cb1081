package com.priravik.priravik

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command: boots the app from its manifest with the stand-in server up, starts the launcher
 * activity through [AppHost], performs the screen steps given in -Dsteps (comma-separated, see AppHost), then
 * prints the screen it reached and saves a PNG of it, its open dialogs and sheets drawn over it. Surefire's default run
 * skips it; run it by name (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)

    @Test
    fun launch() {
        val host = AppHost(app)
        host.launch()
        System.getProperty("steps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach(host::step)
        val current = host.current
        val root = current.window.decorView
        println("Reached ${current.javaClass.name} (${root.width}x${root.height} px)")
        host.roots().forEach { print(it, "") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // the activity first, then each open dialog or sheet over it (the newest last), each at its place on the screen as
        // its window's gravity and offsets put it (Robolectric places no window), the screen dimmed behind it if it asks
        host.roots().reversed().forEach { window ->
            val params = window.layoutParams as? WindowManager.LayoutParams
            val at = Rect()
            Gravity.apply(params?.gravity?.takeIf { it != 0 } ?: Gravity.CENTER, window.width, window.height,
                Rect(0, 0, bitmap.width, bitmap.height), params?.x ?: 0, params?.y ?: 0, at)
            if (window != root && params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            }
            println("Window ${window.javaClass.name} at ${at.left},${at.top} (${window.width}x${window.height} px)")
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val png = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }

    private fun print(v: View, indent: String) {
        val s = StringBuilder(indent).append(v.javaClass.name)
        if (v.id != View.NO_ID) runCatching { s.append(" #").append(v.resources.getResourceEntryName(v.id)) }
        if (v is TextView) s.append(" \"").append(v.text).append('"')
        s.append(" [").append(v.left).append(',').append(v.top).append(' ').append(v.width).append('x').append(v.height).append(']')
        if (v.visibility != View.VISIBLE) s.append(if (v.visibility == View.GONE) " GONE" else " INVISIBLE")
        println(s)
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), "$indent  ")
    }
}
