package io.jaldafen.android.data.db;

import androidx.room.RoomDatabase;

/** The push database ("carrot_pushes_sdk.db"), opened by PushDbProvider; it declares no table. */
public abstract class PushDB extends RoomDatabase {
}
