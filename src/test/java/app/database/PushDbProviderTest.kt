package app.database

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushDbProviderTest {
    @Test fun pushDatabaseIsBuiltOnceAndOpens() {
        val ctx = RuntimeEnvironment.getApplication()
        val db = PushDbProvider.getDatabase(ctx)
        assertSame(db, PushDbProvider.getDatabase(ctx))
        assertTrue(db.openHelper.writableDatabase.isOpen)
        assertTrue(db.openHelper.databaseName == "carrot_pushes_sdk.db")
    }
}
