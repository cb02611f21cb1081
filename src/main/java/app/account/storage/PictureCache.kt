/*
 * Keeps downloaded pictures in a memory map and, for PRIMARY ones, also in files under the cache
 * folder. getPicture answers at once from memory or disk and otherwise starts at most one
 * background download per URL, then calls the listeners on the main thread; loadBitmap instead
 * suspends until its fetch ends.
 */
package app.account.storage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.TextInputListener
import java.io.File
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Pictures by URL (car plates, icons, photos). A picture not yet held is downloaded in the
 * background; when it arrives, the registered listeners are told through `onInputCleared()`.
 */
class PictureCache(context: Context) {

    private val dir = File(context.cacheDir, "pictures")
    /**
     * Written from IO threads and read from callers on any thread, hence the concurrent map.
     */
    private val memory = ConcurrentHashMap<String, Bitmap>()
    /**
     * URLs with a download in flight; add returns false for a URL already here, so a second
     * getPicture starts no duplicate.
     */
    private val loading = ConcurrentHashMap.newKeySet<String>()
    private val listeners = CopyOnWriteArraySet<TextInputListener>()
    /**
     * The SupervisorJob keeps one failed download from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = Handler(Looper.getMainLooper())

    fun addListener(listener: TextInputListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: TextInputListener) {
        listeners.remove(listener)
    }

    fun contains(url: String?): Boolean = url != null && (memory.containsKey(url) || fileOf(url).exists())

    /** The picture if held; otherwise null, and a download starts. */
    fun getPicture(url: String?, type: PictureType): Bitmap? {
        if (url.isNullOrBlank()) return null
        memory[url]?.let { return it }
        val file = fileOf(url)
        if (file.exists()) {
            BitmapFactory.decodeFile(file.path)?.let {
                memory[url] = it
                return it
            }
        }
        if (loading.add(url)) {
            scope.launch {
                download(url, type)
                loading.remove(url)
                // Listeners are called whether or not the download worked; a later getPicture
                // either finds the picture in memory or starts another try.
                main.post { listeners.forEach { it.onInputCleared() } }
            }
        }
        return null
    }

    /** The picture, downloading it first if needed; null if it cannot be had. */
    suspend fun loadBitmap(url: String?): Bitmap? {
        if (url.isNullOrBlank()) return null
        // Only memory is checked here, not the disk file or the loading set, and the fetch counts
        // as PRIMARY, so it is also written to disk.
        return memory[url] ?: withContext(Dispatchers.IO) { download(url, PictureType.PRIMARY) }
    }

    private fun download(url: String, type: PictureType): Bitmap? = runCatching {
        val bytes = URL(url).openStream().use { it.readBytes() }
        // A non-local return from download: bytes that do not decode give null and nothing is
        // stored.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        memory[url] = bitmap
        if (type == PictureType.PRIMARY) {
            dir.mkdirs()
            fileOf(url).writeBytes(bytes)
        }
        bitmap
    }.getOrNull()

    /**
     * The file name is the URL's hash in hex: a hash of 255 gives "ff", and -1 gives "ffffffff".
     */
    private fun fileOf(url: String) = File(dir, Integer.toHexString(url.hashCode()))
}
