// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common, not on Maven Central): the decoded bitmap of a file.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException

class InputImage private constructor(val bitmap: Bitmap?) {
    companion object {
        @JvmStatic
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val stream = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
            return InputImage(stream.use { BitmapFactory.decodeStream(it) })
        }
    }
}
