package app.trigger

import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.core.main.SdkCore
import io.jaldafen.android.data.db.triggers.TriggerDbEntity
import io.reactivex.Completable
import io.reactivex.Flowable

/** The trigger definitions kept in the database: filled from the server by loadTriggers. */
class TriggerDbStore private constructor() {

    /** The table now and after each change. */
    fun observeTriggers(): Flowable<List<TriggerDbEntity>> =
        DatabaseHolder.getInstance().database.triggerDao().getAllTriggers()

    /** Fetches the definitions from the server and stores them (a definition with a known id is replaced). */
    fun loadTriggers(): Completable = SdkCore.getService().carrotLib.getTriggers()
        .doOnNext { response ->
            response.data?.let { triggers ->
                DatabaseHolder.getInstance().database.triggerDao()
                    .insertAll(triggers.map { TriggerDbEntity(it.id, it.kind, it.url, it.comparison) })
            }
        }
        .ignoreElements()

    companion object {
        private val instance = TriggerDbStore()

        @JvmStatic
        fun getInstance(): TriggerDbStore = instance
    }
}
