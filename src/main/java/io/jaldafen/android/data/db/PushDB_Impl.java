/*
 * Room open helper for PushDB. It creates only Room's bookkeeping table, reports every schema as
 * valid, and declares no converters or migrations. createOpenHelper wraps a delegate for schema
 * version 1 in a RoomOpenHelper, which checks the stored identity hash when the database opens.
 * The delegate's hooks forward to the registered RoomDatabase callbacks.
 */
package io.jaldafen.android.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Room implementation of PushDB (version 1, no tables), written by hand like CarrotSdkDB_Impl. */
public final class PushDB_Impl extends PushDB {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper compares the stored identity hash with the two hashes given here. A
        // database holding neither cannot be opened.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is Room's fixed key for its single master row. The hash stored there is
                // what the next open checks.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0a80f3e2b6d4e1f9a7c5b3d1e0f2a4b')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // There are no tables to drop, so this only tells the callbacks about a
                // destructive migration.
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) _callback.onDestructiveMigration(_db);
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) _callback.onCreate(_db);
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // mDatabase is set first so the invalidation tracker starts on the database just
                // opened, before any callback's onOpen runs.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : mCallbacks) _callback.onOpen(_db);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // There are no tables to compare, so validation always succeeds.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c0a80f3e2b6d4e1f9a7c5b3d1e0f2a4b", "1f2e3d4c5b6a79880f1e2d3c4b5a6978");
        // The file name comes from the configuration, and RoomOpenHelper serves as the callback so
        // Room's create, open and migrate steps run.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openHelper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty shadow-table and view maps, so the tracker watches nothing.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0));
    }

    @Override
    public void clearAllTables() {
        // Only checks that it is not running on the main thread; there is nothing to delete.
        super.assertNotMainThread();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        return new HashMap<>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }
}
