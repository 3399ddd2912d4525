/*
 * Shared holder that publishes the current User; its BehaviorSubject gives each new subscriber the
 * most recent user at once.
 */
package app.conversations

import app.model.User
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class UserStore {
    companion object {

        private var instance: UserStore? = null

        fun getOrCreate(): UserStore {
            if (instance == null) {
                instance = UserStore()

            }
            return instance!!
        }
    }

    private val userSubject = BehaviorSubject.create<User>()

    fun getUserStream(): Observable<User> = userSubject

    fun setUser(user: User) {
        userSubject.onNext(user)
    }

}
