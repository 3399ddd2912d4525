package io.jaldafen.android.data.db.files;

/** DAO of the `SavedFile` table; no query on it is used yet. */
public interface SavedFileDao {
}
