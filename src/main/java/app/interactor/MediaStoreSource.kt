/*
 * Reads media addressed by a Uri for a given StorageFolder bucket and reports the outcome as a
 * Flow of UploadState. The thumbnail variant adds a maximum width and height, and listDataTypes
 * returns the bucket's type strings, which may be null.
 */
package app.interactor

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.Flow
import storage.StorageFolder
import storage.UploadState

interface MediaStoreSource {
    /**
     * The flow ends with UploadState.Success or UploadState.Error.
     */
    suspend fun readFileData(file: Uri, dataType: String, context: Context, bucket: StorageFolder): Flow<UploadState>
    suspend fun readThumbnail(file: Uri, dataType: String, maxWidth: Int, maxHeight: Int, context: Context, bucket: StorageFolder): Flow<UploadState>
    suspend fun listDataTypes(context: Context, bucket: StorageFolder): List<String?>
}
