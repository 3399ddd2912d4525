package io.jaldafen.android.core.main

import android.content.Context
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.lib.LibComponents
import io.jaldafen.android.lib.network.SdkService

/** Entry of the SDK: init(context) once, then every part reaches the context through getLibComponent(). */
object SdkCore {
    private var libComponent: LibComponents? = null
    private var service: SdkService? = null

    @JvmStatic
    fun init(context: Context) {
        libComponent = LibComponents(context.applicationContext)
        DatabaseHolder.getInstance().open(context.applicationContext)
    }

    /** Sets the SDK up for the chat server at baseUrl (e.g. "http://127.0.0.1:8080/"). */
    @JvmStatic
    fun init(context: Context, baseUrl: String) {
        init(context)
        service = SdkService(baseUrl)
    }

    @JvmStatic
    fun getService(): SdkService =
        service ?: throw IllegalStateException("SdkCore.init(context, baseUrl) was not called")

    @JvmStatic
    fun getLibComponent(): LibComponents =
        libComponent ?: throw IllegalStateException("SdkCore.init(context) was not called")
}
