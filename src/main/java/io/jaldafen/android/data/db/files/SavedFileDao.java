package io.jaldafen.android.data.db.files;

/** DAO of the `SavedFile` table: the database hands it out; it declares no query. */
public interface SavedFileDao {
}
