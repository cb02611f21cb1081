package app.interactor

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.Flow
import vb.Bucket
import vb.MediaFile

interface MediaStoreSource {
    /**
     * Each emitted item may be null, so collectors must handle a missing file.
     */
    suspend fun readFileData(file: Uri, dataType: String, context: Context, bucket: Bucket): Flow<MediaFile?>
    suspend fun readThumbnail(file: Uri, dataType: String, maxWidth: Int, maxHeight: Int, context: Context, bucket: Bucket): Flow<MediaFile?>
    suspend fun listDataTypes(context: Context, bucket: Bucket): List<String?>
}
