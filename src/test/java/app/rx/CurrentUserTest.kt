/*
 * currentUser is expected to replay the user already set when it is subscribed, then emit each
 * later user without completing, as the second setUser shows.
 */
package app.rx

import app.conversations.UserStore
import app.model.User
import io.reactivex.Observable
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CurrentUserTest {
    @Test fun currentUserReplaysTheLatestUserAndFollowsChanges() {
        UserStore.getOrCreate().setUser(User("u1"))
        val users = currentUser(Observable.just(true)).test()
        UserStore.getOrCreate().setUser(User("u2"))
        users.assertValues(User("u1"), User("u2")).assertNotComplete()
    }
}
