// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not on Maven Central): uploaded bytes are kept in memory, by path.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")

    companion object {
        /** Path -> bytes of everything uploaded in this process. */
        val files: MutableMap<String, ByteArray> = java.util.concurrent.ConcurrentHashMap()

        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}

class StorageReference internal constructor(val path: String) {
    val name: String get() = path.substringAfterLast('/')

    fun child(pathString: String): StorageReference =
        StorageReference(listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): Task<StorageReference> {
        FirebaseStorage.files[path] = bytes
        return Tasks.forResult(this)
    }

    fun listAll(): Task<ListResult> = Tasks.forResult(ListResult(
        FirebaseStorage.files.keys.filter { it.substringBeforeLast('/', "") == path }.sorted().map { StorageReference(it) }
    ))
}

class ListResult(val items: List<StorageReference>)
