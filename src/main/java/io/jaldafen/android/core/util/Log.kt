package io.jaldafen.android.core.util

/** The SDK's one logger (Android's log, tagged per call). */
object Log {
    @JvmStatic fun d(tag: String, msg: String) { android.util.Log.d(tag, msg) }
    @JvmStatic fun i(tag: String, msg: String) { android.util.Log.i(tag, msg) }
    @JvmStatic fun e(tag: String, msg: String) { android.util.Log.e(tag, msg) }
    @JvmStatic fun e(tag: String, t: Throwable) { android.util.Log.e(tag, t.toString(), t) }
}
