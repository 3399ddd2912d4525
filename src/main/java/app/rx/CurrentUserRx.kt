/*
 * Provides the current user by lazily subscribing to the shared UserStore user stream on each
 * subscription and re-emitting every user unchanged.
 */
package app.rx

import app.conversations.UserStore
import app.model.User
import io.reactivex.Observable

/**
 * Отдает текущего пользователя
 * @return user
 */
fun currentUser(any : Observable<Any>): Observable<User> =
    Observable.defer { currentUserSource(any, "Observable.getCurrentUser()") }


private fun currentUserSource(any : Observable<Any>, tag: String): Observable<User> {
		return UserStore.getOrCreate().getUserStream()
				.flatMap { emitUser(any, tag, it) }
}

/**
 * The source stream and tag go unused, so each user becomes a one-item Observable for flatMap.
 */
private fun emitUser(any: Observable<Any>, tag: String, user: User): Observable<User> {
		return Observable.just(user)
}
