/*
 * Stores each incoming pop-up message and re-emits it unchanged. For each message, an image save
 * is launched in the background, then an entity with status "PROCESS" is written through
 * PopUpStore.
 */
package io.jaldafen.android.domain.use_cases.popup

import app.conversations.PopUpStore
import app.conversations.SettingsStore
import io.jaldafen.android.data.db.popup.PopUpDbEntity
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private fun saveImages(message: PopUpMessage): Observable<PopUpMessage> {
    // A new image save starts for each settings emission, using that emission's image settings on
    // the io scheduler.
    return SettingsStore.getOrCreate().settingsSubject.flatMap { settings ->

        PopUpImageSaver.saveImages(Single.just(message), settings.imagesSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
    }
}

fun Observable<PopUpMessage>.saveNewPopUp(): Observable<PopUpMessage> {
    return Observable.defer {
         this.flatMap { message ->

            saveImages(message)
                    .take(1)
                    .subscribe()

            PopUpStore.savePopUp(PopUpDbEntity(message.id, "PROCESS", message.sourceJson,
                    message.expirationTime, message.backgroundColor))

            Observable.just(message)
        }
    }
}
