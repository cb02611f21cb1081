/*
 * Runs a form of profile fields passed in through the Bundle. The fields are kept in a mutable
 * list, mapped to UI rows and edited in place. They are checked for blank strict entries, then
 * written one by one into ProfileSource and submitted. Construction clears the interactor's
 * profile and reads the fields. The screen then calls selectField and updateField while editing,
 * and submit or skip to finish. The saving flag blocks every action except updateField, and all
 * results reach the view through LiveData: rows, validation rules, saving state, one-shot errors
 * and navigation.
 */
package com.priravik.priravik.feature.profile.required

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.base.R
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.SuccessMessageResponse
import app.extensions.BooleanUtils
import app.interactor.ProfileSource
import java.util.Vector
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent
import model.FieldValidationState
import model.ProfileFieldUi
import model.ProfileNavigationEvent

/**
 * Bundle key under which the parcelable list of required fields is read.
 */
private const val EXTRA_FIELDS = "EXTRA_FIELDS"
/**
 * Raw strings compared with a field's requirement and scope, and rule names sent to the view; a
 * requirement other than strict makes the UI row not required.
 */
private const val REQUIREMENT_STRICT = "strict"
private const val REQUIREMENT_NEED = "need"
private const val SCOPE_EVERYWHERE = "everywhere"
private const val RULE_NOT_EMPTY = "notEmpty"
private const val RULE_VALID_EMAIL = "validEmail"

class RequiredProfileViewModel(
    args: Bundle?,
    private val profileInteractor: ProfileSource,
) : CoroutineViewModel() {
    /**
     * Holds the field values; updateField writes into these objects, and every UI list is rebuilt
     * from them.
     */
    private val requiredFields = Vector<RequiredProfileField>()
    private val fieldsState = MutableLiveData<List<ProfileFieldUi>>()
    val fields: LiveData<List<ProfileFieldUi>> = fieldsState
    private val allRequiredState = MutableLiveData<Boolean>()
    /**
     * True only when every field has scope everywhere and requirement need, which also holds for
     * an empty list; skip and the blank-submit shortcut depend on it.
     */
    val loading: LiveData<Boolean> = allRequiredState
    private val validationState = MutableLiveData<FieldValidationState>()
    val validationStates: LiveData<FieldValidationState> = validationState
    private val savingState = MutableLiveData<Boolean>()
    val saving: LiveData<Boolean> = savingState
    private val errorMessageEvent = SingleLiveEvent<String?>()
    val errors: LiveData<String?> = errorMessageEvent
    private val navigationEvent = SingleLiveEvent<ProfileNavigationEvent>()
    val navigationEvents: LiveData<ProfileNavigationEvent> = navigationEvent

    init {
        profileInteractor.clearProfile()
        // A missing Bundle or key gives an empty list, so the form starts empty and the flag below
        // becomes true.
        val fields = args?.getParcelableArrayList<RequiredProfileField>(EXTRA_FIELDS) ?: emptyList()
        requiredFields.addAll(fields)
        fieldsState.value = requiredFields.toUiFields()
        allRequiredState.value = requiredFields.allEverywhereNeeded()
    }

    /**
     * Fields with a null type are dropped, so the UI list can be shorter than requiredFields; the
     * default mapError gives no error text, which clears earlier errors.
     */
    private fun List<RequiredProfileField>.toUiFields(
        mapError: (RequiredProfileField) -> String = { "" },
    ): List<ProfileFieldUi> = mapNotNull { field ->
        field.type?.let { type ->
            ProfileFieldUi(
                type = type,
                required = field.requirement == REQUIREMENT_STRICT,
                hint = field.hint.orEmpty(),
                value = field.value.orEmpty(),
                error = mapError(field),
                label = field.title,
            )
        }
    }

    /**
     * True if any strict field is null, empty or only whitespace, for example a strict value of "
     * ".
     */
    private fun List<RequiredProfileField>.hasEmptyStrictField(): Boolean = any { field ->
        field.requirement == REQUIREMENT_STRICT && field.value.isNullOrBlank()
    }

    private fun List<RequiredProfileField>.allEverywhereNeeded(): Boolean = all { field ->
        field.scope == SCOPE_EVERYWHERE && field.requirement == REQUIREMENT_NEED
    }

    fun skip() {
        // Closes only when not saving and every field is an everywhere-need field; otherwise the
        // call does nothing.
        if (!BooleanUtils.isTrue(saving.value) && BooleanUtils.isTrue(loading.value)) {
            profileInteractor.clearProfile()
            navigationEvent.postValue(ProfileNavigationEvent.Close)
        }
    }

    fun selectField(field: ProfileFieldUi) {
        if (BooleanUtils.isTrue(saving.value)) return
        // Required fields get notEmpty and EMAIL fields also get validEmail, so a required email
        // gets both rules in that order.
        validationState.postValue(buildList {
            if (field.required) add(RULE_NOT_EMPTY)
            if (field.type == RequiredProfileField.Type.EMAIL) add(RULE_VALID_EMAIL)
        }.let { FieldValidationState(field, it) })
    }

    fun updateField(type: RequiredProfileField.Type?, value: String?) {
        // Only the first field of that type is updated; an unmatched type leaves the data
        // unchanged but still republishes the list.
        requiredFields.firstOrNull { it.type == type }?.value = value
        fieldsState.postValue(requiredFields.toUiFields())
    }

    fun submit(context: Context?) {
        if (BooleanUtils.isTrue(saving.value)) return
        if (requiredFields.hasEmptyStrictField()) {
            // Shows field_empty under each blank strict field and stays on the form without
            // saving.
            fieldsState.postValue(requiredFields.toUiFields(FieldEmptyMessageMapper(context)))
        } else {
            // Set synchronously before launching, so a second submit call sees the flag and
            // returns early.
            savingState.value = true
            launch {
                // Nothing to submit when every field is optional and left blank
                if (BooleanUtils.isTrue(loading.value) && requiredFields.all { it.value.isNullOrBlank() && it.scope == SCOPE_EVERYWHERE }) {
                    profileInteractor.clearProfile()
                    navigationEvent.postValue(ProfileNavigationEvent.Done)
                } else {
                    val response = submitFields(requiredFields)
                    if (BooleanUtils.isTrue(response?.success)) {
                        // On success savingState stays true, so further actions stay blocked while
                        // the screen closes.
                        navigationEvent.postValue(ProfileNavigationEvent.Done)
                    } else {
                        savingState.postValue(false)
                        // Prefers the server's message and falls back to the generic error string;
                        // this is null when there is neither a message nor a context.
                        errorMessageEvent.postValue(response?.message ?: context?.getString(R.string.ProgramErrorMsg))
                    }
                }
            }
        }
    }

    private suspend fun submitFields(fields: List<RequiredProfileField>): SuccessMessageResponse? {
        // Fields are written in list order, and types without a setter are ignored.
        for (field in fields) {
            when (field.type) {
                RequiredProfileField.Type.NAME -> profileInteractor.setFirstName(field.value)
                RequiredProfileField.Type.SURNAME -> profileInteractor.setSurname(field.value)
                RequiredProfileField.Type.PATRONYMIC -> profileInteractor.setPatronymic(field.value)
                RequiredProfileField.Type.IDENTITY_CARD -> profileInteractor.setDocumentNumber(field.value)
                RequiredProfileField.Type.EMAIL -> profileInteractor.setEmail(field.value)
                else -> {}
            }
        }
        return profileInteractor.submitProfile(true)
    }

    /**
     * Uses the same blank-strict test as hasEmptyStrictField, so errors appear on the fields that
     * blocked submit; a null context gives an empty message.
     */
    private class FieldEmptyMessageMapper(private val context: Context?) : (RequiredProfileField) -> String {
        override fun invoke(field: RequiredProfileField): String = if (field.requirement == REQUIREMENT_STRICT && field.value.isNullOrBlank()) {
            context?.getString(R.string.field_empty).orEmpty()
        } else {
            ""
        }
    }
}
