/*
 * Drives an identity-document screen by turning the cached identity configuration into a list of
 * IdentityItem rows. Each row's done-state comes from cached profile fields for NAME, NUMBER and
 * CITY, and from files already stored in the country folder for every other code. Text rows are
 * edited through a bottom-sheet dialog that saves the field and rebuilds the list. Photo rows go
 * through an image panel that records pendingUpload, which a later upload call consumes:
 * recognition runs first, then a storage flow whose outcome refreshes the list. complete checks
 * the required rows, submits the profile, marks each stored document and closes the screen.
 */
package com.priravik.priravik.feature.identity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import config.AppComponent
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.KeyValue
import debug.DebugManagerWrapper
import device.DeviceIdProvider
import app.dialog.BottomSheetInputDialog
import dialog.ImagePanelDialog
import app.extensions.BooleanUtils
import app.extensions.substringBeforeDot
import app.interactor.AuthRepository
import app.interactor.DocumentRecognizer
import app.interactor.MediaStoreSource
import app.interactor.ProfileSource
import java.io.File
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent
import app.model.UserIdentities
import app.model.RecognitionResult
import app.data.UserIdentityRepository
import storage.StorageFolder
import storage.UploadState

class IdentityViewModel(
        private val repository: UserIdentityRepository,
        private val authInteractor: AuthRepository,
        private val profileInteractor: ProfileSource,
        private val mlKitInteractor: DocumentRecognizer,
        private val storageInteractor: MediaStoreSource,
        private val debugManagerWrapper: DebugManagerWrapper
) : CoroutineViewModel() {

    /**
     * Shared by createTempUri and clearCache: temp photos are named with this prefix so that
     * clearCache can find and delete them.
     */
    private val filePrefix = "identity_"

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading
    /**
     * The first value says whether progress is shown and the second is its message; hiding always
     * posts (false, "").
     */
    private val _progress = MutableLiveData<Pair<Boolean, String>>()
    val progress: LiveData<Pair<Boolean, String>> = _progress
    private val _items = MutableLiveData<List<IdentityItem>>()
    val items: LiveData<List<IdentityItem>> = _items
    private val _completed = SingleLiveEvent<Unit>()
    val completed: LiveData<Unit> = _completed
    private val _photoUri = SingleLiveEvent<Uri>()
    val photoUri: LiveData<Uri> = _photoUri
    private val _canComplete = MutableLiveData<Boolean>()
    val canComplete: LiveData<Boolean> = _canComplete
    private val _errorMessage = SingleLiveEvent<String?>()
    val errorMessage: LiveData<String?> = _errorMessage
    private val _closeScreen = SingleLiveEvent<Boolean>()
    val closeScreen: LiveData<Boolean> = _closeScreen
    /**
     * Posted before the validity check, so it also fires for rejected photos; the identity is null
     * when no config item has the uploaded code.
     */
    private val _recognized = SingleLiveEvent<Pair<UserIdentities.Identity?, RecognitionResult>>()
    val recognized: LiveData<Pair<UserIdentities.Identity?, RecognitionResult>> = _recognized
    /**
     * Carries a null throwable after a successful upload and the failure after an error, so
     * observers can clear or set a per-code error.
     */
    private val _uploadError = SingleLiveEvent<Pair<UserIdentities.Identity.Code?, Throwable?>>()
    val uploadError: LiveData<Pair<UserIdentities.Identity.Code?, Throwable?>> = _uploadError

    /**
     * Set only in init; while it is null, handleConfig posts canComplete as true.
     */
    private var trigger: UserIdentities.Trigger? = null
    /**
     * Written by the image panel callback, with a null Uri for CLEAR; both public upload methods
     * read it and then reset it to null.
     */
    private var pendingUpload: Pair<UserIdentities.Identity.Code?, Uri?>? = null

    /**
     * The temp file gets the prefix, the current millis and a random suffix from createTempFile,
     * in cacheDir; getUriForFile needs a FileProvider declared with the applicationId plus
     * ".fileprovider" authority.
     */
    private fun createTempUri(context: Context, item: UserIdentities.Identity): Uri {
        val tempImageFile = File.createTempFile("$filePrefix${System.currentTimeMillis()}", ".png", context.cacheDir)
        val authority = "${AppComponent.instance.applicationId}.fileprovider"
        return FileProvider.getUriForFile(context, authority, tempImageFile)
    }

    private suspend fun handleConfig(context: Context, config: UserIdentities?) {
        // A missing config closes the screen with false instead of building an empty list.
        if (config == null) {
            _closeScreen.postValue(false)
            return
        }

        // Only the DEFAULT trigger ties completion to config.finalized; any other trigger,
        // including null, allows completion.
        _canComplete.postValue(
                if (trigger == UserIdentities.Trigger.DEFAULT) {
                    BooleanUtils.isTrue(config.finalized)
                } else {
                    true
                }
        )

        // A null country lists the folder named by an empty string; names pass through
        // substringBeforeDot so they can be compared with type keys in checkItem.
        val uploadedItems = storageInteractor.listDataTypes(context, StorageFolder.Country(config.country
                ?: ""))
                .mapNotNull { it?.substringBeforeDot() }

        // Order is preserved, so list positions match the config item indices that getImagePanel
        // and getInputPanel look up.
        val list = (config.items ?: emptyList()).map {
            val pair = checkItem(it, uploadedItems)
            IdentityItem(
                    it.title,
                    it.hint,
                    it.isRequired,
                    pair,
                    it.layout
            )
        }

        _items.postValue(list)
    }

    /**
     * Returns (done, value). Profile codes count as done only for a non-empty value, so a null
     * profile gives (false, null) and "" gives (false, ""). Other codes are done when their key is
     * among the stored names; a null type is never found, because mapNotNull leaves no nulls in
     * the list.
     */
    private suspend fun checkItem(item: UserIdentities.Identity, uploadedItems: List<String>): Pair<Boolean, String?> {
        return when (item.type) {
            UserIdentities.Identity.Code.NAME -> {
                val name = profileInteractor.getCachedProfile(true)?.name
                Pair(name?.isNotEmpty() == true, name)
            }
            UserIdentities.Identity.Code.NUMBER -> {
                val number = profileInteractor.getCachedProfile(true)?.documentNumber
                Pair(number?.isNotEmpty() == true, number)
            }
            UserIdentities.Identity.Code.CITY -> {
                val city = profileInteractor.getCachedProfile(true)?.city
                Pair(city?.isNotEmpty() == true, city)
            }
            else -> {
                val result = uploadedItems.contains(item.type?.key)
                Pair(result, null)
            }
        }
    }

    /**
     * Loads the profile only when at least one item has active == true; a null config or null
     * items skip the load.
     */
    private suspend fun loadProfileIfNeeded(config: UserIdentities?) {
        if ((config
                        ?.items
                        ?: emptyList())
                        .firstOrNull { it.active == true } != null) {
            profileInteractor.loadProfile()
        }
    }

    /**
     * The name goes in as the second argument of saveProfileFields. Codes other than NAME, NUMBER
     * and CITY save nothing, but the list is still rebuilt.
     */
    private suspend fun updateField(context: Context, code: UserIdentities.Identity.Code, value: String) {
        when (code) {
            UserIdentities.Identity.Code.NAME -> {
                profileInteractor.saveProfileFields(null, value, null)
            }
            UserIdentities.Identity.Code.NUMBER -> {
                profileInteractor.setDocumentNumber(value)
            }
            UserIdentities.Identity.Code.CITY -> {
                profileInteractor.setCity(value)
            }
            else -> {
            }
        }

        // Rebuilding from the cached identities makes the edited row's done-state read the value
        // just saved.
        val config = repository.getCachedIdentities()
        handleConfig(context, config)
    }

    /**
     * Returns as soon as the storage flow is launched in viewModelScope, so the outcome arrives
     * later through the LiveData. A null code or Uri returns at once without showing progress.
     */
    private suspend fun uploadPhoto(context: Context, code: UserIdentities.Identity.Code?, uri: Uri?) {
        if (code == null || uri == null) return

        _progress.postValue(Pair(true, context.getString(R.string.PhotoUploading)))
        val config = repository.getCachedIdentities()
        val item = config?.items?.firstOrNull { it.type == code }
        // An item without rules is recognized with the flag false and an empty allowed-types list.
        val recognizerResult = mlKitInteractor.recognize(
                uri,
                BooleanUtils.isTrue(item?.rules?.recognizable),
                item?.rules?.allowedTypes ?: emptyList()
        )
        _recognized.postValue(Pair(item, recognizerResult))
        if (!recognizerResult.isValid) {
            // A missing or empty configured message for this code falls back to the generic
            // ProgramErrorMsg string.
            val errorMessage = config?.errorFor(code)?.message ?: ""
            val message = if (errorMessage.isNotEmpty()) {
                errorMessage
            } else {
                context.getString(R.string.ProgramErrorMsg)
            }
            _errorMessage.postValue(message)
            _progress.postValue(Pair(false, ""))
            return
        }

        (if (item?.width == null || item.height == null) {
            // If either dimension is missing, the whole file is read; otherwise a thumbnail of the
            // configured width and height is stored.
            storageInteractor.readFileData(
                    uri,
                    code.key,
                    context,
                    StorageFolder.Country(config?.country ?: "")
            )
        } else {
            storageInteractor.readThumbnail(
                    uri,
                    code.key,
                    item.width!!,
                    item.height!!,
                    context,
                    StorageFolder.Country(config?.country ?: "")
            )
        }).onEach {
            // States other than Success and Error are ignored, so progress stays visible until one
            // of them arrives.
            when (it) {
                UploadState.Success -> {
                    _uploadError.postValue(Pair(code, null))
                    handleConfig(context, repository.getCachedIdentities())
                    _progress.postValue(Pair(false, ""))
                }
                is UploadState.Error -> {
                    _uploadError.postValue(Pair(code, it.error))
                    handleConfig(context, repository.getCachedIdentities())
                    _errorMessage.postValue(it.error.message)
                    _progress.postValue(Pair(false, ""))
                }
                else -> {
                }
            }
        }.catch {
            // Catches exceptions from the upstream flow and from the onEach handlers above, and
            // handles them like an Error state.
            _uploadError.postValue(Pair(code, it))
            handleConfig(context, repository.getCachedIdentities())
            _errorMessage.postValue(it.message)
            _progress.postValue(Pair(false, ""))
        }.launchIn(viewModelScope)
    }

    /**
     * Sets isLoading with value, not postValue, so it must be called on the main thread. It first
     * deletes temp photos left from earlier sessions.
     */
    fun init(context: Context, intent: Intent?) {
        _isLoading.value = true

        clearCache(context)

        // The trigger is read from the "extraTrigger" extra; a null intent passes null to fromKey.
        this.trigger = UserIdentities.Trigger.fromKey(intent?.getStringExtra("extraTrigger"))

        // The profile must be loaded before handleConfig, because checkItem reads the cached
        // profile.
        launch {
            val config = repository.getCachedIdentities()
            loadProfileIfNeeded(config)
            handleConfig(context, config)
            _isLoading.postValue(false)
        }
    }

    /**
     * Used after a capture: the Uri stored with the pending code is uploaded. A CLEAR entry or no
     * entry gives a null argument, so nothing is uploaded; the pending entry is still dropped.
     */
    suspend fun uploadPendingPhoto(context: Context) {
        val uri = pendingUpload?.second
        val code = pendingUpload?.first
        pendingUpload = null
        uploadPhoto(context, code, uri)
    }

    /**
     * Uploads a Uri supplied by the caller against the pending code, for example after CLEAR
     * recorded the code with no Uri.
     */
    suspend fun uploadPhoto(context: Context, uri: Uri?) {
        val code = pendingUpload?.first
        pendingUpload = null
        uploadPhoto(context, code, uri)
    }

    /**
     * Deletes only plain files whose names start with the prefix, ignoring case. runCatching
     * swallows I/O or security errors, and a null listFiles result deletes nothing.
     */
    fun clearCache(context: Context) {
        kotlin.runCatching {
            context.cacheDir.listFiles()?.forEach {
                if (it.isFile && it.name.startsWith(filePrefix, true)) {
                    it.delete()
                }
            }
        }
    }

    suspend fun complete(context: Context) {
        _progress.postValue(Pair(true, context.getString(R.string.loadingData)))

        val config = repository.getCachedIdentities()
        val uploadedItems = storageInteractor.listDataTypes(context, StorageFolder.Country(config?.country
                ?: ""))
                .mapNotNull { it?.substringBeforeDot() }
        // Each failing required item overwrites errorMsg, so the last failure in config order
        // decides the message shown.
        var errorMsg = ""
        config?.items?.forEach {
            if (BooleanUtils.isTrue(it.isRequired)) {
                val status = checkItem(it, uploadedItems)
                if (!status.first) {
                    val error = config.errorFor(it.type)
                    errorMsg = error?.let { e -> e.message ?: "" } ?: context.getString(R.string.ProgramErrorMsg)
                }
            }
        }

        if (errorMsg.isNotEmpty()) {
            _errorMessage.postValue(errorMsg)
            _progress.postValue(Pair(false, ""))
            return
        }

        // A null result or a success flag that is not true stops completion, and the screen stays
        // open.
        val startProfile = profileInteractor.submitProfile(true)
        if (!BooleanUtils.isTrue(startProfile?.success)) {
            val error = startProfile?.message ?: context.getString(R.string.ProgramErrorMsg)
            _errorMessage.postValue(error)
            _progress.postValue(Pair(false, ""))
            return
        }

        // Получаем конфиги документов для выяснения статуса и показа сообщения
        // при необходимости
        val actualConfig = repository.getCachedIdentities()
        handleConfig(context, actualConfig)

        // Переводим загруженные документы в статус валидируется
        uploadedItems.forEach {
            // Runs once for each stored name computed before submission; a null user id is passed
            // as null, and a DeviceIdProvider is built on each pass.
            repository.verifyCode(
                    authInteractor.getCurrentUser().id?.toString(),
                    DeviceIdProvider(context, debugManagerWrapper.getDebugManager()).deviceId,
                    UserIdentities.Identity.Code.fromKey(it),
                    true
            )
        }

        // Closing with true tells the observer that completion succeeded, unlike the false posted
        // for a missing config.
        _closeScreen.postValue(true)
        _progress.postValue(Pair(false, ""))
    }

    /**
     * Position indexes config items; a null config or an out-of-range index returns null and no
     * dialog is built.
     */
    suspend fun getImagePanel(context: Context, position: Int): ImagePanelDialog? {
        val config = repository.getCachedIdentities()
        val item = config?.items?.getOrNull(position)
        return item?.let {
            val options = arrayListOf<KeyValue>()
            it.rules?.options?.forEach {
                options.add(KeyValue(it.key, it.label(context)))
            }

            ImagePanelDialog.newInstance(
                    options,
                    object : ImagePanelDialog.Callbacks {
                        override fun onItemSelected(kv: KeyValue) {
                            // Clearing first means an unrecognized action leaves no pending
                            // upload.
                            pendingUpload = null
                            when (UserIdentities.Identity.Rules.Action.fromKey(kv.key)) {
                                // The UI receives the temp Uri to capture into; uploadPendingPhoto
                                // later uploads it under this item's code.
                                UserIdentities.Identity.Rules.Action.CAPTURE -> {
                                    val uri = createTempUri(context, item)
                                    pendingUpload = Pair(item.type, uri)
                                    _photoUri.postValue(uri)
                                }
                                // Only the code is recorded; the completed event lets the UI
                                // continue, and uploadPhoto with a Uri then uses this code.
                                UserIdentities.Identity.Rules.Action.CLEAR -> {
                                    pendingUpload = Pair(item.type, null)
                                    _completed.postValue(Unit)
                                }
                                else -> {
                                }
                            }
                        }
                    }
            )
        }
    }

    /**
     * NUMBER rows get the email-address input variation and the "notEmpty" and "validEmail"
     * validators; a null description gives an empty list.
     */
    suspend fun getInputPanel(context: Context, position: Int, initValue: String?): BottomSheetInputDialog? {
        val config = repository.getCachedIdentities()
        val item = config?.items?.getOrNull(position)
        return item?.let {
            BottomSheetInputDialog.newInstance(
                    null,
                    initValue,
                    item.title,
                    when (item.type) {
                        UserIdentities.Identity.Code.CITY -> InputType.TYPE_CLASS_TEXT
                        UserIdentities.Identity.Code.NUMBER -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        else -> InputType.TYPE_CLASS_TEXT
                    },
                    if (item.type == UserIdentities.Identity.Code.NUMBER) {
                        listOf("notEmpty", "validEmail")
                    } else {
                        emptyList()
                    },
                    listOfNotNull(item.description),
                    true,
                    context.getString(R.string.Save),
                    object : BottomSheetInputDialog.Callbacks {
                        override fun onConfirmed(value: String) {
                            launch {
                                // A null item type ends the coroutine without saving anything.
                                updateField(context, item.type ?: return@launch, value)
                            }
                        }
                    }
            )
        }
    }
}
