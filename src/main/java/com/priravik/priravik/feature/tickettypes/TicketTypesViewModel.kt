/*
 * Loads ticket types once when created, on the IO dispatcher, and exposes loading, error and the
 * result as read-only LiveData backed by private mutable fields.
 */
package com.priravik.priravik.feature.tickettypes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.TicketsInteractor
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.KeyValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TicketTypesViewModel(
        private val ticketsInteractor: TicketsInteractor
) : CoroutineViewModel() {

    private val loadingData = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingData

    private val errorData = MutableLiveData<Exception?>()
    val error: LiveData<Exception?> = errorData

    private val ticketTypesData = MutableLiveData<List<KeyValue>>()
    val ticketTypes: LiveData<List<KeyValue>> = ticketTypesData

    init {
        // Set directly, so loading is already true before the background request starts.
        loadingData.value = true
        launch(Dispatchers.IO) {
            try {
                // A null answer becomes an empty list, so null and empty both post an
                // IllegalArgumentException as the error.
                val result = ticketsInteractor.getTicketTypes() ?: emptyList()

                if (result.isNotEmpty()) ticketTypesData.postValue(result)
                else errorData.postValue(IllegalArgumentException())

            } catch (e: Exception) {

                // Posted before rethrowing so observers see the failure.
                errorData.postValue(e)
                throw e
            } finally {
                // Runs after success, an empty result or a failure, so loading always returns to
                // false.
                loadingData.postValue(false)
            }
        }
    }
}
