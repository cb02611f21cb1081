package com.priravik.priravik

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.priravik.priravik.api.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command: boots the app from its manifest with the stand-in server up, starts the launcher
 * activity, follows every activity it starts, performs the screen steps given in -Dsteps, then prints the
 * screen it reached and saves a PNG. Surefire's default run skips it; run it by name (see README):
 *   mvn -B -o test -Dtest=LaunchApp -Dsteps='wait:3000,type:et_phone=9001234567,tap:btn_next,type:pv_code={code}'
 * Steps (comma-separated): `tap:<view id or text>`, `type:<view id>=<text>`, `wait:<ms>` (main looper time),
 * `back`. `{code}` is the last login code the stand-in server sent.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    private val app = RuntimeEnvironment.getApplication()
    private val standIn = StandIn(app)
    private lateinit var current: Activity

    @Test
    fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: throw AssertionError("no MAIN/LAUNCHER activity in the manifest")
        start(intent)
        for (step in System.getProperty("steps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("> $step")
            val (verb, arg) = step.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> find(arg).performClick()
                "type" -> arg.split('=', limit = 2).let { (id, text) ->
                    (find(id) as TextView).text = text.replace("{code}", StandIn.server.backend.codes.values.lastOrNull()?.code ?: "")
                }
                "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
                "back" -> current.onBackPressed()
                else -> throw IllegalArgumentException("unknown step $step")
            }
            settle()
        }
        val root = current.window.decorView
        println("Reached ${current.javaClass.name} (${root.width}x${root.height} px)")
        print(root, "")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }

    private fun start(intent: android.content.Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("Starting ${cls.name}")
        current = Robolectric.buildActivity(cls, intent).setup().get()
        settle()
    }

    /** Lets the main looper run, then follows the activity the screen started, if any. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val next = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity
        if (next?.component != null) start(next)
    }

    private fun find(idOrText: String): View {
        val root = current.window.decorView
        val id = app.resources.getIdentifier(idOrText, "id", app.packageName)
        return (if (id != 0) root.findViewById<View>(id) else null)
            ?: all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == idOrText }
            ?: throw AssertionError("no view '$idOrText' on ${current.javaClass.name}")
    }

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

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
