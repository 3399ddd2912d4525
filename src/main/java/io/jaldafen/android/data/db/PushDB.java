package io.jaldafen.android.data.db;

import androidx.room.RoomDatabase;

/** The push database ("carrot_pushes_sdk.db"); it holds no table the SDK's code reads yet. */
public abstract class PushDB extends RoomDatabase {
}
