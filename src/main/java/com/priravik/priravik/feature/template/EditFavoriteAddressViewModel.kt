/*
 * Backs a screen that adds or edits one favorite address. loadFavorite has to run first. It looks
 * up the stored template by id, or falls into add mode, publishes the title, button label, name,
 * color hints and city/address to LiveData, and only then stores the template. The setters, save
 * and the two builders all read that stored template. save checks the name and address, sends the
 * update, refreshes the templates on success and then signals close or an error; removeFavorite
 * deletes by id and passes on the response.
 */
package com.priravik.priravik.feature.template

import app.analytics.AddTemplateTracker
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.base.R
import com.priravik.priravik.feature.address_search.AddressSearchArguments
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.route_meta.RoutePoint
import ui.controls.SingleLiveEvent
import app.extensions.BooleanUtils
import app.interactor.AuthRepository
import app.interactor.FavoritesInteractor
import kotlinx.coroutines.launch
import ui.meetpoint.MeetPointDialog
import utils.ThreadUtils

class EditFavoriteAddressViewModel(
    private val authInteractor: AuthRepository,
    private val favoritesInteractor: FavoritesInteractor,
    private val favoritesAnalytics: AddTemplateTracker
) : CoroutineViewModel() {

    /**
     * The template being edited. It stays null until loadFavorite finishes, so every member
     * reaches it through safe calls and does nothing before then.
     */
    private var template: Template? = null

    private val _loading = MutableLiveData<Boolean>()
    val loading = _loading as LiveData<Boolean>

    private val _dismiss = SingleLiveEvent<Boolean>()
    val dismiss = _dismiss as LiveData<Boolean>

    private val _title = MutableLiveData<String>()
    val title = _title as LiveData<String>

    private val _saveEnabled = MutableLiveData<Boolean>()
    val saveEnabled = _saveEnabled as LiveData<Boolean>

    private val _name = MutableLiveData<String>()
    val name = _name as LiveData<String>

    /**
     * Holds the list of existing template names and the color to preselect. In add mode that color
     * comes from BooleanUtils.selectColor over the names; in edit mode it is the stored color.
     */
    private val _hints = MutableLiveData<Pair<List<String>, String?>>()
    val hints = _hints as LiveData<Pair<List<String>, String?>>

    /**
     * Holds the current user's city id and the template's first address, or null when there is
     * none.
     */
    private val _cityAddress = MutableLiveData<Pair<Int?, RoutePointResponse?>>()
    val cityAddress = _cityAddress as LiveData<Pair<Int?, RoutePointResponse?>>

    private val _buttonText = MutableLiveData<String>()
    val buttonText = _buttonText as LiveData<String>

    private val _close = SingleLiveEvent<Unit>()
    val close = _close as LiveData<Unit>

    private val _errorState = SingleLiveEvent<String>()
    val errorMessage = _errorState as LiveData<String>

    private val _successState = SingleLiveEvent<SuccessMessageResponse?>()
    val successResponse = _successState as LiveData<SuccessMessageResponse?>

    /**
     * A null favoriteId skips the lookup, and a lookup that returns null also leads to add mode.
     */
    fun loadFavorite(context: Context, favoriteId: Long?) {
        _loading.value = true

        launch {
            val template = favoriteId?.let {
                favoritesInteractor.getFavoriteTemplate(favoriteId.toLong())
            }
            if (template == null) {
                // Добавление адреса
                val titleText = context.getString(R.string.add_address)
                // Each write checks the thread. On the main thread it sets value synchronously;
                // elsewhere it uses postValue, because LiveData.setValue throws off the main
                // thread.
                if (ThreadUtils.isMainThread()) _title.value = titleText else _title.postValue(titleText)
                if (ThreadUtils.isMainThread()) _saveEnabled.value = false else _saveEnabled.postValue(false)
                val names = favoritesInteractor.getTemplateNames()
                val colors = names?.toList() ?: emptyList()
                // If getTemplateNames returns null, selectColor receives an empty list.
                val hintsPair = Pair(colors, BooleanUtils.selectColor(colors))
                if (ThreadUtils.isMainThread()) _hints.value = hintsPair else _hints.postValue(hintsPair)
                val cityPair = Pair(authInteractor.getCurrentUser().city?.id, null)
                if (ThreadUtils.isMainThread()) _cityAddress.value = cityPair else _cityAddress.postValue(cityPair)
                val buttonLabel = context.getString(R.string.AddToFavorites)
                if (ThreadUtils.isMainThread()) _buttonText.value = buttonLabel else _buttonText.postValue(buttonLabel)
            } else {
                // Редактирование
                val titleText = context.getString(R.string.edit_address)
                if (ThreadUtils.isMainThread()) _title.value = titleText else _title.postValue(titleText)
                if (ThreadUtils.isMainThread()) _saveEnabled.value = true else _saveEnabled.postValue(true)
                if (ThreadUtils.isMainThread()) _name.value = template.name else _name.postValue(template.name)
                val names = favoritesInteractor.getTemplateNames()
                val hintsPair = Pair(names?.toList() ?: emptyList(), template.color)
                if (ThreadUtils.isMainThread()) _hints.value = hintsPair else _hints.postValue(hintsPair)
                // Only the first stored address is published, so any further addresses in the
                // template are not shown.
                val cityPair = Pair(authInteractor.getCurrentUser().city?.id, template.addresses?.firstOrNull())
                if (ThreadUtils.isMainThread()) _cityAddress.value = cityPair else _cityAddress.postValue(cityPair)
                val buttonLabel = context.getString(R.string.Save)
                if (ThreadUtils.isMainThread()) _buttonText.value = buttonLabel else _buttonText.postValue(buttonLabel)
            }

            // Assigned only after every LiveData above is filled, so setters and save called while
            // loading is still running see a null template and do nothing. When the favorite is
            // missing, a blank Template takes its place so the add flow has an object to edit: an
            // address (type 1), which the list edits here again and applies as one point.
            this@EditFavoriteAddressViewModel.template = template ?: Template().apply { type = 1 }
            if (ThreadUtils.isMainThread()) _loading.value = false else _loading.postValue(false)
        }
    }

    /**
     * Does nothing until a template with an id is loaded. The dismiss true/false pair brackets the
     * delete call.
     */
    suspend fun removeFavorite() {
        val id = template?.id
        if (id == null) {
            return
        }
        if (ThreadUtils.isMainThread()) _dismiss.value = true else _dismiss.postValue(true)

        val response = favoritesInteractor.deleteFavorites(listOf(id.toLong()))
        // Always posted asynchronously, even on the main thread, and posted even when the response
        // is null.
        _successState.postValue(response)

        if (ThreadUtils.isMainThread()) _dismiss.value = false else _dismiss.postValue(false)
    }

    /**
     * Checks run in order: name, then address, then params. A failing name or address check emits
     * an error and returns before any network call.
     */
    suspend fun save(context: Context) {
        // ensureName gets a chance to fill an empty name before the name is rejected.
        if (template?.name.isNullOrEmpty()) {
            template?.ensureName()
        }
        if (template?.name.isNullOrEmpty()) {
            val error = context.getString(R.string.specify_favorite_name)
            if (ThreadUtils.isMainThread()) _errorState.value = error else _errorState.postValue(error)
            return
        }
        template?.addresses?.firstOrNull() ?: run {
            val error = context.getString(R.string.specify_favorite_address)
            if (ThreadUtils.isMainThread()) _errorState.value = error else _errorState.postValue(error)
            return
        }
        // A null params result ends save silently, with no error and no dismiss toggle.
        val params = template?.toCalculateParams() ?: return
        if (ThreadUtils.isMainThread()) _dismiss.value = true else _dismiss.postValue(true)

        val response = favoritesInteractor.updateFavorite(params)
        if (response?.success == true) {
            favoritesAnalytics.trackAddTemplateReady()
            // Refreshes the template list after a successful update. A failure here is swallowed
            // so that the save still closes the screen.
            try {
                favoritesInteractor.getTemplates(true)
            } catch (e: Throwable) {
                // ignore
            }
        }

        if (ThreadUtils.isMainThread()) _dismiss.value = false else _dismiss.postValue(false)
        // close fires only when the update reported success; otherwise the screen stays with the error.
        if (response?.success == true) {
            if (ThreadUtils.isMainThread()) _close.value = Unit else _close.postValue(Unit)
        } else {
            // The server's message is preferred; the generic text is used when the message is
            // missing or the response is null.
            val error = response?.message ?: context.getString(R.string.address_saving_error)
            if (ThreadUtils.isMainThread()) _errorState.value = error else _errorState.postValue(error)
        }
    }

    /**
     * Replaces the whole address list with either one point or an empty list. An empty list later
     * makes save report that no address was given.
     */
    suspend fun setAddress(route: RoutePointResponse?) {
        template?.addresses = if (route != null) {
            ArrayList<RoutePointResponse>().apply { add(route) }
        } else {
            ArrayList()
        }
        val cityPair = Pair(authInteractor.getCurrentUser().city?.id, template?.addresses?.firstOrNull())
        if (ThreadUtils.isMainThread()) _cityAddress.value = cityPair else _cityAddress.postValue(cityPair)
    }

    /**
     * Changes the first address in place. With no address the comment is dropped, but the pair is
     * still republished.
     */
    suspend fun setAddressComment(comment: String?) {
        val address = template?.addresses?.firstOrNull()
        address?.comment = comment
        val cityPair = Pair(authInteractor.getCurrentUser().city?.id, template?.addresses?.firstOrNull())
        if (ThreadUtils.isMainThread()) _cityAddress.value = cityPair else _cityAddress.postValue(cityPair)
    }

    /**
     * setColor and setTemplateName publish no LiveData; their values are only read when save
     * builds params.
     */
    suspend fun setColor(color: String?) {
        template?.color = color
    }

    suspend fun setTemplateName(name: String?) {
        template?.name = name
    }

    /**
     * The template's first address becomes the current point, and all of its addresses are passed
     * as the list. With a null context the last argument is null.
     */
    suspend fun buildAddressSearchArguments(context: Context?): Bundle {
        val routePoint = template?.addresses?.firstOrNull()?.let {
            RoutePoint(null, it)
        }
        return AddressSearchArguments.buildArguments(
            context,
            0,
            routePoint,
            template?.addresses?.toList() ?: emptyList<RoutePointResponse>(),
            emptyList(),
            "hide_near_drivers",
            context?.getString(R.string.Address)
        )
    }

    /**
     * The dialog is built for the template's first address, or for null if none is set yet.
     */
    suspend fun buildMeetPointDialog(defaultMeetHint: String, callbacks: MeetPointDialog.Listener) =
        MeetPointDialog.newInstance(
            callbacks,
            0,
            template?.addresses?.firstOrNull(),
            defaultMeetHint,
            false,
            true,
            null,
            null,
            false,
            false
        )

}
