/*
 * Uploads pictures chosen by the user to cloud storage under a per-device, per-user folder, and
 * lists what was uploaded there. Each public method moves to the IO dispatcher and gets its folder
 * and file name from storagePathFor, which uses the signed-in user and the device id. It then
 * passes the work to the repository, which returns upload progress as a Flow. readThumbnail first
 * shrinks the image to the given bounds and writes it to a private cache file, and that file is
 * what gets uploaded.
 */
package app.interactor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import data.CloudStorageRepository
import debug.DebugManagerWrapper
import device.DeviceIdProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import app.account.storage.PictureType
import storage.StorageFolder
import storage.UploadState
import java.io.File
import kotlin.math.roundToInt

internal class FirebaseCloudStorageInteractorImpl(
    private val repository: CloudStorageRepository,
    private val authInteractor: AuthRepository,
    private val debugManagerWrapper: DebugManagerWrapper
) : MediaStoreSource {

    override suspend fun readFileData(
        uri: Uri,
        dataType: String,
        context: Context,
        listener: StorageFolder
    ): Flow<UploadState> = withContext(Dispatchers.IO) {
        // The source is uploaded as it is, with no scaling and no orientation handling.
        repository.uploadFile(uri, storagePathFor(dataType, context), listener)
    }

    override suspend fun readThumbnail(
        uri: Uri,
        dataType: String,
        width: Int,
        height: Int,
        context: Context,
        listener: StorageFolder
    ): Flow<UploadState> = withContext(Dispatchers.IO) {
        // Any failure to read, decode or write the image comes back as a one-item flow holding
        // UploadState.Error. The caller receives it through the flow, not as an exception.
        val cachedUri = try {
            scaleAndCacheImage(uri, width, height, context)
        } catch (error: Exception) {
            return@withContext flowOf(UploadState.Error(error))
        }
        repository.uploadFile(cachedUri, storagePathFor(dataType, context), listener)
    }

    override suspend fun listDataTypes(context: Context, listener: StorageFolder): List<String> =
        withContext(Dispatchers.IO) {
            // Only the directory is used here. With an empty data type the file name would be just
            // ".jpg" and is thrown away. With no signed-in user the directory is empty.
            val (directory, _) = storagePathFor("", context)
            repository.listUploadedData(directory, listener)
        }

    /**
     * Scale is the smaller of the two side ratios. Example: 4000x3000 with a 1000x1000 limit gives 0.25
     * and 1000x750. Each side is then capped at its limit.
     */
    private fun computeScaledSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int) =
        if (width <= maxWidth && height <= maxHeight) {
            // Images already within both limits keep their size and are never enlarged.
            Pair(width, height)
        } else {
            val scale = kotlin.math.min(
                maxWidth.toFloat() / width,
                maxHeight.toFloat() / height
            )
            Pair(
                kotlin.math.min(maxWidth, (width * scale).roundToInt()),
                kotlin.math.min(maxHeight, (height * scale).roundToInt())
            )
        }

    private fun scaleAndCacheImage(src: Uri, maxWidth: Int, maxHeight: Int, context: Context): Uri {
        // Orientation is read through its own stream because the decode below uses a second one. A
        // stream that cannot be opened, a read error or a missing tag all fall back to
        // ORIENTATION_NORMAL.
        var orientation = kotlin.runCatching {
            context.contentResolver.openInputStream(src)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        }.getOrDefault(ExifInterface.ORIENTATION_NORMAL)

        val bitmap = context.contentResolver.openInputStream(src)?.use {
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = false
            }
            BitmapFactory.decodeStream(it, null, options)
        } ?: throw RuntimeException("Error decoding source image")
        val (desiredWidth, desiredHeight) = computeScaledSize(bitmap.width, bitmap.height, maxWidth, maxHeight)
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true)
        // Every call writes the same file name, so each thumbnail overwrites the previous one.
        val outPath = File(context.getDir(PictureType.TEMP.dir, Context.MODE_PRIVATE), "cloud_storage_cache")
        outPath.outputStream().use {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        // the scaled copy keeps the orientation of the source image
        ExifInterface(outPath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        return Uri.fromFile(outPath)
    }

    private fun storagePathFor(dataType: String, context: Context): Pair<String, String> {
        val userId = authInteractor.getCurrentUser().id
        // If the provider cannot supply a device id, "0" is used instead.
        val deviceId = DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId ?: "0"
        // The device id is resolved before this check. Without a user id, both the directory and
        // the file name are empty strings.
        if (userId == null) {
            return Pair("", "")
        }
        // Example: device abc, user 42 and data type passport give the directory
        // UserIdentity/abc/42 and the file name passport.jpg.
        val userDirectory = "UserIdentity/$deviceId/$userId"
        val userFileName = "${dataType}.jpg"
        return Pair(userDirectory, userFileName)
    }

    companion object
}
