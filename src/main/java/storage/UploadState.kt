package storage

/** The states of one upload: its progress, then Success or Error. */
sealed class UploadState {
    class Progress(val percent: Int) : UploadState()
    object Success : UploadState()
    class Error(val error: Throwable) : UploadState()
}
