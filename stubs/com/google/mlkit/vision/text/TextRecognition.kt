// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition, not on Maven Central): it reads no text from any picture.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

class Text(val text: String)

class TextRecognizer {
    fun process(image: InputImage): Task<Text> = Tasks.forResult(Text(""))
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions) = TextRecognizer()
}
