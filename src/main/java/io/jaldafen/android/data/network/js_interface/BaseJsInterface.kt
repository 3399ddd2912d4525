/*
 * Base for JavaScript bridges that reports a finished method to the page through
 * window.webView.methodComplete.
 */
package io.jaldafen.android.data.network.js_interface

import io.jaldafen.android.presentation.mvp.web_view.CarrotWebView

open class BaseJsInterface(private val webView: CarrotWebView) {
    fun methodComplete(methodName: String){
        webView.executeJsInWebView("javascript:window.webView.methodComplete({method : \"$methodName\"})")
    }
}
