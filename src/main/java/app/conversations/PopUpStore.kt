/*
 * Saves pop-ups to the database and deletes them once they expire. When a pop-up is removed this
 * way, its id is sent on a shared PublishSubject. savePopUp inserts the row and, for a positive
 * expirationTime, starts an in-memory delay. When the delay ends, onExpired deletes the row and
 * then emits the id. getPopUps reads the stored rows on the io scheduler.
 */
package app.conversations

import io.jaldafen.android.application.DatabaseHolder
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.sql.Timestamp
import java.util.concurrent.TimeUnit

abstract class PopUpStore {
    companion object {
        private val subject = PublishSubject.create<String>()

        fun getPopUpEvents(): Observable<String> {
            return subject
        }

        fun savePopUp(popUp: PopUpDbEntity) {
            val db = DatabaseHolder.getInstance().database
            db.popUpDao().insert(popUp)

            if (popUp.expirationTime > 0) {
                scheduleRemoval(popUp.id, popUp.expirationTime)
            }

        }

        fun getPopUps(): Observable<java.util.ArrayList<PopUpDbEntity>> {
            val db = DatabaseHolder.getInstance().database

            // The query runs on the io scheduler, and each result is copied into an ArrayList.
            return db.popUpDao().getAllPopUps().subscribeOn(Schedulers.io()).toObservable().map {
                toArrayList(it)
            }
        }

        fun deletePopUp(id: String) {
            val db = DatabaseHolder.getInstance().database
            db.popUpDao().deleteById(id)
        }

        // expirationTime is in seconds; removal waits at least 30 seconds
        private fun scheduleRemoval(id: String, expirationTime: Long) {

            // For an expiration 100 seconds ahead this gives about 100000 ms; a time already past
            // comes out negative and is raised to 30000.
            var millis = expirationTime * 1000 - (Timestamp(System.currentTimeMillis()).time)

            if (millis < 30000) {
                millis = 30000
            }

            // The delay is held only in memory, and onExpired runs when it ends.
            Observable.just(true).delay(millis, TimeUnit.MILLISECONDS).subscribe({
                onExpired(id, it)
            }, {
                logError(it)
            })

        }

        private fun toArrayList(dbEntities: List<PopUpDbEntity>): java.util.ArrayList<PopUpDbEntity> {
            val list = java.util.ArrayList<PopUpDbEntity>()
            list.addAll(dbEntities)
            return list
        }


        private fun onExpired(id: String, item: Boolean) {
            deletePopUp(id)
            subject.onNext(id)
        }

        private fun logError(e: Throwable) {
            io.jaldafen.android.core.util.Log.e("", e)
        }

    }


}
