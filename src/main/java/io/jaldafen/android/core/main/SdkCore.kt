package io.jaldafen.android.core.main

import android.content.Context
import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.lib.LibComponents

/** Entry of the SDK: init(context) once, then every part reaches the context through getLibComponent(). */
object SdkCore {
    private var libComponent: LibComponents? = null

    @JvmStatic
    fun init(context: Context) {
        libComponent = LibComponents(context.applicationContext)
        DatabaseHolder.getInstance().open(context.applicationContext)
    }

    @JvmStatic
    fun getLibComponent(): LibComponents =
        libComponent ?: throw IllegalStateException("SdkCore.init(context) was not called")
}
