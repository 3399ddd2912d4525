/*
 * Builds one Room database on first request and returns that same instance after that. Queries are
 * allowed on the main thread, and a missing migration drops and recreates the database.
 */
package app.database

import android.content.Context
import androidx.room.Room
import io.jaldafen.android.data.db.PushDB

abstract class PushDbProvider {

    companion object {
        private var db: PushDB? = null
        private var context: Context? = null

        fun getDatabase(context: Context): PushDB {
            // Only the first context is kept. Later calls use their own context only if the
            // database is not built yet.
            if (PushDbProvider.context == null) {
                PushDbProvider.context = context
            }
            if (db == null) {
                db = Room.databaseBuilder(context, PushDB::class.java, "carrot_pushes_sdk.db")
                    .allowMainThreadQueries().fallbackToDestructiveMigration().build()
            }
            return db!!
        }
    }
}
