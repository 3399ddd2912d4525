/*
 * Replaces each upstream item with PopUpStore's pop-up event stream, merged, built anew per
 * subscriber.
 */
package io.jaldafen.android.domain.use_cases.popup

import app.conversations.PopUpStore
import io.reactivex.Observable

fun <T> Observable<T>.expirationSubscribe(): Observable<String> = Observable.defer {

    this.flatMap { PopUpStore.getPopUpEvents() }
}
