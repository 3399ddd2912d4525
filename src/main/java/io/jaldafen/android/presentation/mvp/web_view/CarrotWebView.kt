package io.jaldafen.android.presentation.mvp.web_view

import android.content.Context
import android.webkit.WebView

/** The SDK's web view; scripts are run as javascript: URLs. */
open class CarrotWebView(context: Context) : WebView(context) {
    fun executeJsInWebView(script: String) {
        loadUrl(script)
    }
}
