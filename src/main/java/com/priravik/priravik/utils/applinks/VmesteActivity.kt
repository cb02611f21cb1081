package com.priravik.priravik.utils.applinks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.orderacar.R
import com.priravik.priravik.api.Api
import com.priravik.priravik.ui.activities.BaseActivity
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VmesteActivity : BaseActivity() {

    lateinit var api: Api

    private fun getVmesteLink() {
        GlobalScope.launch(Dispatchers.Main + IgnoringExceptionHandler()) {
            val params = mutableListOf("source" to "maximzakaz_android")
            withContext(Dispatchers.IO + FallbackExceptionHandler()) {
                // A failed getUserInfo call becomes null, so the link is still opened, just
                // without a uid.
                val response = runCatching { api.getUserInfo() }.getOrNull()
                response?.uid?.let {
                    params.add("uid" to it)
                }
            }
            installVmeste(params)
        }
        finish()
    }

    // запасной способ установить
    private fun openVmeste(params: List<Pair<String, String>>) {
        val myIntent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse("https://play.google.com/store/apps/details")
            .buildUpon()
            .encodedQuery("id=com.vmeste&referrer=${encodeParams(params)}")
            .build()
        myIntent.data = uri
        // Limits the intent to the Play Store app; if it is missing, runCatching below swallows
        // the failure.
        myIntent.setPackage("com.android.vending")
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching {
            applicationContext.startActivity(myIntent)
        }

    }

    private fun installVmeste(params: List<Pair<String, String>> = emptyList()) {
        val intent = Intent.parseUri("vmeste://auth?${params.joinToString("&") { "${it.first}=${it.second}" }}", 0)
        val result = runCatching {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
        }
        // Starting the link throws when no app handles the vmeste scheme, which sends the user to
        // the store with uid renamed to auth_uid.
        if (result.isFailure) {
            openVmeste(params.map { replaceUidKey(it) })
        }

    }

    //в ссылке на приложение uid передаётся не так, как при открытии приложения
    private fun replaceUidKey(pair: Pair<String, String>): Pair<String, String> {
        return if (pair.first == "uid") "auth_uid" to pair.second else pair
    }

    /**
     * The joined string is encoded as one value, so source=x&auth_uid=42 becomes
     * source%3Dx%26auth_uid%3D42 and fits inside the single referrer parameter.
     */
    private fun encodeParams(params: List<Pair<String, String>>): String =
        Uri.encode(params.joinToString("&") { "${it.first}=${it.second}" })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showProgress(getString(R.string.loadingData))
        getVmesteLink()
    }

    override fun injectDependencies() {
        super.injectDependencies()
        component?.inject(this)
    }

    inner class FallbackExceptionHandler : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            installVmeste()
        }
    }

    /**
     * Swallows uncaught exceptions from the outer coroutine so they do not reach the thread's
     * default handler.
     */
    private class IgnoringExceptionHandler : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            //ignore exception
        }
    }
}
