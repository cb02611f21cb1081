package com.priravik.priravik.feature.legal_info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.priravik.priravik.api.PriravikApi
import com.priravik.priravik.feature.core.CoroutineViewModel
import kotlinx.coroutines.launch
import java.util.Locale

/** The legal information shown under the about text, in the device language; empty when there is none. */
class LegalInfoViewModel(private val serverApi: PriravikApi) : CoroutineViewModel() {

    private val legalInfoData = MutableLiveData<String>()
    val legalInfo: LiveData<String> = legalInfoData

    init {
        launch {
            legalInfoData.value = runCatching {
                serverApi.getLocalizedString(Locale.getDefault().language, "legal", "info").text
            }.getOrNull().orEmpty()
        }
    }
}
