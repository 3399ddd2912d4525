/*
 * Checks that BaseJsInterface reports a finished method to the page by loading a javascript: URL
 * on the web view, which the Robolectric shadow records as the last URL loaded.
 */
package io.jaldafen.android.data.network.js_interface

import io.jaldafen.android.presentation.mvp.web_view.CarrotWebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseJsInterfaceTest {
    @Test fun methodCompleteTellsThePage() {
        val webView = CarrotWebView(RuntimeEnvironment.getApplication())
        BaseJsInterface(webView).methodComplete("share")
        assertEquals("javascript:window.webView.methodComplete({method : \"share\"})", shadowOf(webView).lastLoadedUrl)
    }
}
