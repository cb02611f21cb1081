package data

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import storage.StorageFolder
import storage.UploadState

/** Personal data files in Firebase Storage: a folder per StorageFolder, then the (directory, file name) path. */
class CloudStorageRepository(private val context: Context) {

    private fun folder(bucket: StorageFolder) = FirebaseStorage.getInstance().reference.child(bucket.name)

    /** Reads the file and uploads it; the flow ends with Success or Error. */
    fun uploadFile(uri: Uri, path: Pair<String, String>, bucket: StorageFolder): Flow<UploadState> = flow<UploadState> {
        val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: throw FileNotFoundException(uri.toString())
        Tasks.await(folder(bucket).child(path.first).child(path.second).putBytes(bytes))
        emit(UploadState.Success)
    }.catch { emit(UploadState.Error(it)) }.flowOn(Dispatchers.IO)

    /** The file names in the directory; blocking, so called off the main thread. */
    fun listUploadedData(directory: String, bucket: StorageFolder): List<String> =
        Tasks.await(folder(bucket).child(directory).listAll()).items.map { it.name }
}
