/*
 * Supplies the Room database for nine tables of SDK state: it declares their schemas, creates,
 * drops and checks them when SQLite opens the file, and hands out one DAO per table. Room calls
 * createOpenHelper, whose RoomOpenHelper delegate creates the tables on first open, validates them
 * against expected TableInfo after any migration, and in onOpen stores the open database and
 * starts invalidation tracking. createInvalidationTracker names the same nine tables so that
 * writes through the DAOs can notify observers. The table list is repeated in clearAllTables,
 * createInvalidationTracker, createAllTables, dropAllTables and onValidateSchema, and all five
 * must change together when a table is added, renamed or altered.
 */
package io.jaldafen.android.data.db;

import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.jaldafen.android.data.db.files.SavedFileDao;
import io.jaldafen.android.data.db.files.SavedFileDaoImpl;
import io.jaldafen.android.data.db.messages.ClosedMessageDao;
import io.jaldafen.android.data.db.messages.ClosedMessageDaoImpl;
import io.jaldafen.android.data.db.messages.ExpirationMessageDao;
import io.jaldafen.android.data.db.messages.ExpirationMessageDaoImpl;
import io.jaldafen.android.data.db.messages.FailSendingMessageDao;
import io.jaldafen.android.data.db.messages.FailSendingMessageDaoImpl;
import io.jaldafen.android.data.db.messages.ReadMessageDao;
import io.jaldafen.android.data.db.messages.ReadMessageDaoImpl;
import io.jaldafen.android.data.db.messages.SendingMessageToBroadcastReceiverDao;
import io.jaldafen.android.data.db.messages.SendingMessageToBroadcastReceiverDaoImpl;
import io.jaldafen.android.data.db.messages.ShowedPushDao;
import io.jaldafen.android.data.db.messages.ShowedPushDaoImpl;
import io.jaldafen.android.data.db.popup.PopUpDao;
import io.jaldafen.android.data.db.popup.PopUpDaoImpl;
import io.jaldafen.android.data.db.triggers.TriggerDao;
import io.jaldafen.android.data.db.triggers.TriggerDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database returned by Room for CarrotSdkDB; it overrides the abstract DAO accessors and
 * the schema hooks RoomDatabase needs to open, migrate and observe the file.
 */
public final class CarrotSdkDB_Impl extends CarrotSdkDB {

	/**
	 * Each of the nine volatile DAO fields starts null and is set once by its accessor; volatile
	 * makes a DAO assigned under the lock fully visible to threads that read it on the unlocked
	 * fast path.
	 */
	private volatile ClosedMessageDao _closedMessageDao;

	private volatile ExpirationMessageDao _expirationMessageDao;

	private volatile FailSendingMessageDao _failSendingMessageDao;

	private volatile PopUpDao _popUpDao;

	private volatile ReadMessageDao _readMessageDao;

	private volatile SavedFileDao _savedFileDao;

	private volatile SendingMessageToBroadcastReceiverDao _sendingMessageToBroadcastReceiverDao;

	private volatile ShowedPushDao _showedPushDao;

	private volatile TriggerDao _triggerDao;


	@Override
	public void clearAllTables() {
		// Room throws here when called on the main thread unless main-thread queries were allowed
		// in the builder, because deleting every row can block for a long time.
		super.assertNotMainThread();
		// Deletes go straight to the writable SupportSQLiteDatabase, but the transaction is opened
		// through RoomDatabase so Room's own transaction bookkeeping and invalidation tracking see
		// it.
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// All nine deletes share one transaction, so either every table is emptied or, if a
			// statement throws, none are. Every foreign-key set declared in onValidateSchema is
			// empty, so the order of the deletes does not matter.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `ReadMessage`");
			_db.execSQL("DELETE FROM `SendingMessageToBroadcastReceiver`");
			_db.execSQL("DELETE FROM `SavedFile`");
			_db.execSQL("DELETE FROM `ClosedMessage`");
			_db.execSQL("DELETE FROM `ExpirationMessage`");
			_db.execSQL("DELETE FROM `FailSendingMessage`");
			_db.execSQL("DELETE FROM `ShowedPush`");
			_db.execSQL("DELETE FROM `PopUpDbEntity`");
			_db.execSQL("DELETE FROM `TriggerDbEntity`");
			// Without this mark, endTransaction in the finally block rolls back every delete
			// above.
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite refuses VACUUM inside a transaction, so compaction is skipped if the caller
			// had already opened an outer transaction that is still active after endTransaction.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// No FTS shadow tables and no views exist in this schema, so both maps are empty and only
		// the nine plain tables below are tracked.
		final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
		// Table names must match the CREATE TABLE names exactly; a table left out here would
		// change without notifying observers that watch it.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ReadMessage",
				"SendingMessageToBroadcastReceiver", "SavedFile", "ClosedMessage",
				"ExpirationMessage", "FailSendingMessage", "ShowedPush", "PopUpDbEntity",
				"TriggerDbEntity");
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Version 23 is the schema version RoomOpenHelper compares with the version stored in the
		// file to decide between onCreate, migration, or the destructive path.
		final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// Most tables hold only a TEXT id primary key, so each acts as a set of ids;
				// inserting an id already present conflicts with the primary key.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ReadMessage` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `SendingMessageToBroadcastReceiver` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `SavedFile` (`id` TEXT NOT NULL, `localUri` TEXT NOT NULL, `url` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ClosedMessage` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ExpirationMessage` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
				// Apart from id, every column here is nullable, unlike SavedFile, PopUpDbEntity
				// and TriggerDbEntity; onValidateSchema expects the same nullability, so a NOT
				// NULL added here must also be added there.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `FailSendingMessage` (`id` TEXT NOT NULL, `randomId` TEXT, `conversationId` TEXT, `created` TEXT, `body` TEXT, `bodyJson` TEXT, `read` INTEGER, `type` TEXT, `sentVia` TEXT, `first` INTEGER, `direction` TEXT, `status` TEXT, `replyType` TEXT, `messageFrom` TEXT, `attachPath` TEXT, `inSendingProcess` INTEGER, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `ShowedPush` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `PopUpDbEntity` (`id` TEXT NOT NULL, `state` TEXT NOT NULL, `bodyJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `backgroundColor` TEXT NOT NULL, PRIMARY KEY(`id`))");
				_db.execSQL("CREATE TABLE IF NOT EXISTS `TriggerDbEntity` (`id` TEXT NOT NULL, `kind` INTEGER NOT NULL, `url` TEXT NOT NULL, `comparison` TEXT NOT NULL, PRIMARY KEY(`id`))");
				// Room's bookkeeping table holds a single row with the schema identity hash; on
				// later opens RoomOpenHelper reads it and compares it with the hash passed to its
				// constructor.
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// This hash literal must equal the identity hash argument passed to RoomOpenHelper
				// below, or an opened database is reported as having an unexpected schema.
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '48faa881d768ccb52d573bbe933bd81f')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Used on the destructive path when no migration covers the version change; all
				// stored rows are lost and createAllTables rebuilds the empty tables afterwards.
				_db.execSQL("DROP TABLE IF EXISTS `ReadMessage`");
				_db.execSQL("DROP TABLE IF EXISTS `SendingMessageToBroadcastReceiver`");
				_db.execSQL("DROP TABLE IF EXISTS `SavedFile`");
				_db.execSQL("DROP TABLE IF EXISTS `ClosedMessage`");
				_db.execSQL("DROP TABLE IF EXISTS `ExpirationMessage`");
				_db.execSQL("DROP TABLE IF EXISTS `FailSendingMessage`");
				_db.execSQL("DROP TABLE IF EXISTS `ShowedPush`");
				_db.execSQL("DROP TABLE IF EXISTS `PopUpDbEntity`");
				_db.execSQL("DROP TABLE IF EXISTS `TriggerDbEntity`");
				// mCallbacks is the list of callbacks registered on the builder; it may be null
				// when none were added, hence the check before each loop.
				if (mCallbacks != null) {
					for (RoomDatabase.Callback _callback : mCallbacks) {
						_callback.onDestructiveMigration(_db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase _db) {
				// Runs once when the file is first created, after createAllTables, so callbacks
				// can seed rows into tables that already exist.
				if (mCallbacks != null) {
					for (RoomDatabase.Callback _callback : mCallbacks) {
						_callback.onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// Storing the open database here is what RoomDatabase later uses for queries; it
				// must happen before the tracker starts and before callbacks, which may query
				// through Room.
				mDatabase = _db;
				// Sets up the triggers and tracking table the invalidation tracker needs on this
				// connection; without it, observers of the nine tables are never notified.
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (RoomDatabase.Callback _callback : mCallbacks) {
						_callback.onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				// Library call made before any migration runs; no FTS table is declared in this
				// schema.
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			// Checks each table in turn and returns at the first mismatch, so one result names at
			// most one bad table. TableInfo.Column takes name, affinity, notNull, primary key
			// position (1 for id, 0 otherwise), default value and creation source; all foreign-key
			// and index sets are empty.
			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(
					SupportSQLiteDatabase _db) {
				final HashMap<String, TableInfo.Column> _columnsReadMessage = new HashMap<>(1);
				_columnsReadMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysReadMessage = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesReadMessage = new HashSet<>(0);
				final TableInfo _infoReadMessage = new TableInfo("ReadMessage", _columnsReadMessage, _foreignKeysReadMessage, _indicesReadMessage);
				// Reads the actual columns, keys and indices from the opened file; an absent table
				// yields an empty TableInfo that never equals the expected one.
				final TableInfo _existingReadMessage = TableInfo.read(_db, "ReadMessage");
				// Example: if a migration left PopUpDbEntity.expirationTime nullable, that Column
				// has notNull false, the TableInfo objects differ, and the returned message lists
				// both the expected and the found definitions.
				if (!_infoReadMessage.equals(_existingReadMessage)) {
					return new RoomOpenHelper.ValidationResult(false, "ReadMessage(io.jaldafen.android.data.db.messages.ReadMessage).\n"
							+ " Expected:\n" + _infoReadMessage + "\n"
							+ " Found:\n" + _existingReadMessage);
				}
				final HashMap<String, TableInfo.Column> _columnsSendingMessageToBroadcastReceiver = new HashMap<>(1);
				_columnsSendingMessageToBroadcastReceiver.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysSendingMessageToBroadcastReceiver = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesSendingMessageToBroadcastReceiver = new HashSet<>(0);
				final TableInfo _infoSendingMessageToBroadcastReceiver = new TableInfo("SendingMessageToBroadcastReceiver", _columnsSendingMessageToBroadcastReceiver, _foreignKeysSendingMessageToBroadcastReceiver, _indicesSendingMessageToBroadcastReceiver);
				final TableInfo _existingSendingMessageToBroadcastReceiver = TableInfo.read(_db, "SendingMessageToBroadcastReceiver");
				if (!_infoSendingMessageToBroadcastReceiver.equals(_existingSendingMessageToBroadcastReceiver)) {
					return new RoomOpenHelper.ValidationResult(false, "SendingMessageToBroadcastReceiver(io.jaldafen.android.data.db.messages.SendingMessageToBroadcastReceiver).\n"
							+ " Expected:\n" + _infoSendingMessageToBroadcastReceiver + "\n"
							+ " Found:\n" + _existingSendingMessageToBroadcastReceiver);
				}
				final HashMap<String, TableInfo.Column> _columnsSavedFile = new HashMap<>(3);
				_columnsSavedFile.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				_columnsSavedFile.put("localUri", new TableInfo.Column("localUri", "TEXT", true, 0, null, 1));
				_columnsSavedFile.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysSavedFile = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesSavedFile = new HashSet<>(0);
				final TableInfo _infoSavedFile = new TableInfo("SavedFile", _columnsSavedFile, _foreignKeysSavedFile, _indicesSavedFile);
				final TableInfo _existingSavedFile = TableInfo.read(_db, "SavedFile");
				if (!_infoSavedFile.equals(_existingSavedFile)) {
					return new RoomOpenHelper.ValidationResult(false, "SavedFile(io.jaldafen.android.data.db.files.SavedFile).\n"
							+ " Expected:\n" + _infoSavedFile + "\n"
							+ " Found:\n" + _existingSavedFile);
				}
				final HashMap<String, TableInfo.Column> _columnsClosedMessage = new HashMap<>(1);
				_columnsClosedMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysClosedMessage = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesClosedMessage = new HashSet<>(0);
				final TableInfo _infoClosedMessage = new TableInfo("ClosedMessage", _columnsClosedMessage, _foreignKeysClosedMessage, _indicesClosedMessage);
				final TableInfo _existingClosedMessage = TableInfo.read(_db, "ClosedMessage");
				if (!_infoClosedMessage.equals(_existingClosedMessage)) {
					return new RoomOpenHelper.ValidationResult(false, "ClosedMessage(io.jaldafen.android.data.db.messages.ClosedMessage).\n"
							+ " Expected:\n" + _infoClosedMessage + "\n"
							+ " Found:\n" + _existingClosedMessage);
				}
				final HashMap<String, TableInfo.Column> _columnsExpirationMessage = new HashMap<>(1);
				_columnsExpirationMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysExpirationMessage = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesExpirationMessage = new HashSet<>(0);
				final TableInfo _infoExpirationMessage = new TableInfo("ExpirationMessage", _columnsExpirationMessage, _foreignKeysExpirationMessage, _indicesExpirationMessage);
				final TableInfo _existingExpirationMessage = TableInfo.read(_db, "ExpirationMessage");
				if (!_infoExpirationMessage.equals(_existingExpirationMessage)) {
					return new RoomOpenHelper.ValidationResult(false, "ExpirationMessage(io.jaldafen.android.data.db.messages.ExpirationMessage).\n"
							+ " Expected:\n" + _infoExpirationMessage + "\n"
							+ " Found:\n" + _existingExpirationMessage);
				}
				// Sixteen columns, matching the sixteen put calls below and the FailSendingMessage
				// CREATE TABLE statement; only id is NOT NULL and part of the key.
				final HashMap<String, TableInfo.Column> _columnsFailSendingMessage = new HashMap<>(16);
				_columnsFailSendingMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				_columnsFailSendingMessage.put("randomId", new TableInfo.Column("randomId", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("conversationId", new TableInfo.Column("conversationId", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("created", new TableInfo.Column("created", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("bodyJson", new TableInfo.Column("bodyJson", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("read", new TableInfo.Column("read", "INTEGER", false, 0, null, 1));
				_columnsFailSendingMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("sentVia", new TableInfo.Column("sentVia", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("first", new TableInfo.Column("first", "INTEGER", false, 0, null, 1));
				_columnsFailSendingMessage.put("direction", new TableInfo.Column("direction", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("replyType", new TableInfo.Column("replyType", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("messageFrom", new TableInfo.Column("messageFrom", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("attachPath", new TableInfo.Column("attachPath", "TEXT", false, 0, null, 1));
				_columnsFailSendingMessage.put("inSendingProcess", new TableInfo.Column("inSendingProcess", "INTEGER", false, 0, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysFailSendingMessage = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesFailSendingMessage = new HashSet<>(0);
				final TableInfo _infoFailSendingMessage = new TableInfo("FailSendingMessage", _columnsFailSendingMessage, _foreignKeysFailSendingMessage, _indicesFailSendingMessage);
				final TableInfo _existingFailSendingMessage = TableInfo.read(_db, "FailSendingMessage");
				if (!_infoFailSendingMessage.equals(_existingFailSendingMessage)) {
					return new RoomOpenHelper.ValidationResult(false, "FailSendingMessage(io.jaldafen.android.data.db.messages.FailSendingMessage).\n"
							+ " Expected:\n" + _infoFailSendingMessage + "\n"
							+ " Found:\n" + _existingFailSendingMessage);
				}
				final HashMap<String, TableInfo.Column> _columnsShowedPush = new HashMap<>(1);
				_columnsShowedPush.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysShowedPush = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesShowedPush = new HashSet<>(0);
				final TableInfo _infoShowedPush = new TableInfo("ShowedPush", _columnsShowedPush, _foreignKeysShowedPush, _indicesShowedPush);
				final TableInfo _existingShowedPush = TableInfo.read(_db, "ShowedPush");
				if (!_infoShowedPush.equals(_existingShowedPush)) {
					return new RoomOpenHelper.ValidationResult(false, "ShowedPush(io.jaldafen.android.data.db.messages.ShowedPush).\n"
							+ " Expected:\n" + _infoShowedPush + "\n"
							+ " Found:\n" + _existingShowedPush);
				}
				final HashMap<String, TableInfo.Column> _columnsPopUpDbEntity = new HashMap<>(5);
				_columnsPopUpDbEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				_columnsPopUpDbEntity.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
				_columnsPopUpDbEntity.put("bodyJson", new TableInfo.Column("bodyJson", "TEXT", true, 0, null, 1));
				_columnsPopUpDbEntity.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
				_columnsPopUpDbEntity.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", true, 0, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysPopUpDbEntity = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesPopUpDbEntity = new HashSet<>(0);
				final TableInfo _infoPopUpDbEntity = new TableInfo("PopUpDbEntity", _columnsPopUpDbEntity, _foreignKeysPopUpDbEntity, _indicesPopUpDbEntity);
				final TableInfo _existingPopUpDbEntity = TableInfo.read(_db, "PopUpDbEntity");
				if (!_infoPopUpDbEntity.equals(_existingPopUpDbEntity)) {
					return new RoomOpenHelper.ValidationResult(false, "PopUpDbEntity(io.jaldafen.android.data.db.popup.PopUpDbEntity).\n"
							+ " Expected:\n" + _infoPopUpDbEntity + "\n"
							+ " Found:\n" + _existingPopUpDbEntity);
				}
				final HashMap<String, TableInfo.Column> _columnsTriggerDbEntity = new HashMap<>(4);
				_columnsTriggerDbEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
				_columnsTriggerDbEntity.put("kind", new TableInfo.Column("kind", "INTEGER", true, 0, null, 1));
				_columnsTriggerDbEntity.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
				_columnsTriggerDbEntity.put("comparison", new TableInfo.Column("comparison", "TEXT", true, 0, null, 1));
				final HashSet<TableInfo.ForeignKey> _foreignKeysTriggerDbEntity = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesTriggerDbEntity = new HashSet<>(0);
				final TableInfo _infoTriggerDbEntity = new TableInfo("TriggerDbEntity", _columnsTriggerDbEntity, _foreignKeysTriggerDbEntity, _indicesTriggerDbEntity);
				final TableInfo _existingTriggerDbEntity = TableInfo.read(_db, "TriggerDbEntity");
				if (!_infoTriggerDbEntity.equals(_existingTriggerDbEntity)) {
					return new RoomOpenHelper.ValidationResult(false, "TriggerDbEntity(io.jaldafen.android.data.db.triggers.TriggerDbEntity).\n"
							+ " Expected:\n" + _infoTriggerDbEntity + "\n"
							+ " Found:\n" + _existingTriggerDbEntity);
				}
				// Reached only when all nine tables match; RoomOpenHelper then finishes opening,
				// while a false result makes it throw with the message built above.
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "48faa881d768ccb52d573bbe933bd81f", "499bd4816e974b9ee8d2b283c08d5fb8");
		// The open helper becomes the SQLite callback, so create, upgrade, downgrade and open
		// events from the driver are routed into the delegate above.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openHelper)
				.build();
		// The factory comes from the database configuration, so the SQLite driver is chosen by
		// whoever built the database.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	public List<Migration> getAutoMigrations(
			Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		// No automatic migrations are declared, so upgrades between versions rely on migrations or
		// fallback settings supplied in the database configuration.
		List<Migration> _autoMigrations = new ArrayList<>();
		return _autoMigrations;
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		// Empty because no automatic migration needs a spec class.
		final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
		return _autoMigrationSpecsSet;
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		// Maps each DAO interface to the converter classes its implementation reports; Room uses
		// the map to check that converters needed by these DAOs were provided.
		final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
		_typeConvertersMap.put(ReadMessageDao.class, ReadMessageDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(SendingMessageToBroadcastReceiverDao.class, SendingMessageToBroadcastReceiverDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(SavedFileDao.class, SavedFileDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(ClosedMessageDao.class, ClosedMessageDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(ExpirationMessageDao.class, ExpirationMessageDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(FailSendingMessageDao.class, FailSendingMessageDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(ShowedPushDao.class, ShowedPushDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(PopUpDao.class, PopUpDaoImpl.getRequiredConverters());
		_typeConvertersMap.put(TriggerDao.class, TriggerDaoImpl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public ReadMessageDao readMessageDao() {
		// Fast path without locking once the DAO exists; every accessor below repeats this
		// double-checked pattern for its own field.
		if (_readMessageDao != null) {
			return _readMessageDao;
		} else {
			// Locks on the database instance, so at most one DAO implementation is built per field
			// even when threads race; the second null check stops a thread that waited on the lock
			// from creating another.
			synchronized(this) {
				if(_readMessageDao == null) {
					// Each DAO receives this database, through which it runs its queries and
					// transactions.
					_readMessageDao = new ReadMessageDaoImpl(this);
				}
				return _readMessageDao;
			}
		}
	}

	@Override
	public SendingMessageToBroadcastReceiverDao sendingMessageToBroadcastReceiverDao() {
		if (_sendingMessageToBroadcastReceiverDao != null) {
			return _sendingMessageToBroadcastReceiverDao;
		} else {
			synchronized(this) {
				if(_sendingMessageToBroadcastReceiverDao == null) {
					// Same lazy creation; the DAO is shared by every caller of this database
					// instance.
					_sendingMessageToBroadcastReceiverDao = new SendingMessageToBroadcastReceiverDaoImpl(this);
				}
				return _sendingMessageToBroadcastReceiverDao;
			}
		}
	}

	@Override
	public SavedFileDao savedFileDao() {
		if (_savedFileDao != null) {
			return _savedFileDao;
		} else {
			synchronized(this) {
				if(_savedFileDao == null) {
					// Created on first use only, so opening the database does not build DAOs that
					// are never requested.
					_savedFileDao = new SavedFileDaoImpl(this);
				}
				return _savedFileDao;
			}
		}
	}

	@Override
	public ClosedMessageDao closedMessageDao() {
		if (_closedMessageDao != null) {
			return _closedMessageDao;
		} else {
			synchronized(this) {
				if(_closedMessageDao == null) {
					// Built once under the shared lock; later calls return the same instance from
					// the fast path.
					_closedMessageDao = new ClosedMessageDaoImpl(this);
				}
				return _closedMessageDao;
			}
		}
	}

	@Override
	public ExpirationMessageDao expirationMessageDao() {
		if (_expirationMessageDao != null) {
			return _expirationMessageDao;
		} else {
			synchronized(this) {
				if(_expirationMessageDao == null) {
					// Same pattern; the instance lives as long as this database object.
					_expirationMessageDao = new ExpirationMessageDaoImpl(this);
				}
				return _expirationMessageDao;
			}
		}
	}

	@Override
	public FailSendingMessageDao failSendingMessageDao() {
		if (_failSendingMessageDao != null) {
			return _failSendingMessageDao;
		} else {
			synchronized(this) {
				if(_failSendingMessageDao == null) {
					// Built once; the FailSendingMessage table this DAO uses is the widest in the
					// schema.
					_failSendingMessageDao = new FailSendingMessageDaoImpl(this);
				}
				return _failSendingMessageDao;
			}
		}
	}

	@Override
	public ShowedPushDao showedPushDao() {
		if (_showedPushDao != null) {
			return _showedPushDao;
		} else {
			synchronized(this) {
				if(_showedPushDao == null) {
					// Created lazily under the database lock like the accessors above.
					_showedPushDao = new ShowedPushDaoImpl(this);
				}
				return _showedPushDao;
			}
		}
	}

	@Override
	public PopUpDao popUpDao() {
		if (_popUpDao != null) {
			return _popUpDao;
		} else {
			synchronized(this) {
				if(_popUpDao == null) {
					// Same pattern; the shared lock means creating one DAO can briefly wait on
					// another accessor's creation.
					_popUpDao = new PopUpDaoImpl(this);
				}
				return _popUpDao;
			}
		}
	}

	@Override
	public TriggerDao triggerDao() {
		if (_triggerDao != null) {
			return _triggerDao;
		} else {
			synchronized(this) {
				if(_triggerDao == null) {
					// Last of the nine lazily built DAOs, one for each table listed in
					// createAllTables.
					_triggerDao = new TriggerDaoImpl(this);
				}
				return _triggerDao;
			}
		}
	}
}
