// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not on Maven Central): one face for any decodable picture of at least 64x64, none otherwise.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

class Face

class FaceDetectorOptions private constructor() {
    class Builder {
        fun setPerformanceMode(mode: Int) = this
        fun build() = FaceDetectorOptions()
    }

    companion object {
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}

class FaceDetector {
    fun process(image: InputImage): Task<MutableList<Face>> {
        val bitmap = image.bitmap
        val plausible = bitmap != null && bitmap.width >= 64 && bitmap.height >= 64
        return Tasks.forResult(if (plausible) mutableListOf(Face()) else mutableListOf())
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions) = FaceDetector()
}
