/*
 * A single process-wide holder for the SDK's Room database, reached through getInstance. open must
 * run before database is read; until then, reading it throws.
 */
package io.jaldafen.android.application

import android.content.Context
import androidx.room.Room
import io.jaldafen.android.data.db.CarrotSdkDB

/** Holds the SDK database, opened by SdkCore.init. */
class DatabaseHolder private constructor() {
    private var db: CarrotSdkDB? = null

    val database: CarrotSdkDB
        get() = db ?: throw IllegalStateException("SdkCore.init(context) was not called")

    fun open(context: Context) {
        // Closes any earlier database first, so a repeated open replaces it instead of leaving two
        // instances open.
        db?.close()
        db = Room.databaseBuilder(context, CarrotSdkDB::class.java, "carrot_sdk.db")
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
    }

    companion object {
        private val instance = DatabaseHolder()

        @JvmStatic
        fun getInstance(): DatabaseHolder = instance
    }
}
