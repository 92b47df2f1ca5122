/*
 * Keeps dictation records in one SQLite table and exchanges them with a sync service. Local edits
 * are partial writes that reset sync_state to 0, and most reads skip rows whose del_state is 1.
 * For upload, getDataItems packs each unsynced or deleted row, plus its blobs read back through
 * the CacheCodec, into an Article. For download, applySync parses server Articles and writes their
 * blobs through the codec and their fields into the table, all inside one transaction. The
 * SyncedTableOperator is created lazily on first use and reused by later calls.
 */
package com.evrovan.framework.cache;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.ByteString;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.ArticleProto.Article;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.sqlite.SyncedTableOperator;
import com.evrovan.framework.sync.core.SyncSource;
import com.evrovan.framework.sync.core.SyncVersion;
import com.evrovan.framework.sync.core.SyncVersionRegistry;
import com.evrovan.framework.sync.model.SyncDataItem;
import com.evrovan.framework.sys.SystemHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 听写记录缓存
 */
public class DictationRecordDao implements CacheDao, SyncSource {
	/**
	 * Stored table and column names; changing any string orphans data already on the device.
	 */
	private static final String TABLE_NAME = "table_dication_record_snapshort";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_FLAG = "flag";
	private static final String COLUMN_WORD_COUNT = "wordcount";
	private static final String COLUMN_LOCATION = "location";
	private static final String COLUMN_TITLE = "title";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_COMMENT = "comments";
	private static final String COLUMN_TRANSLATE = "translation";
	private static final String COLUMN_PROGRESS = "translate_progress";
	private static final String COLUMN_SAMPLE_COUNT = "sample_count";

	private static final String COLUMN_FOLDER_TAG = "folder_tag";

	private static final String COLUMN_MOD_TIME = "mod_time";
	private static final String COLUMN_SYNC_STATE = "sync_state";
	private static final String COLUMN_DEL_STATE = "del_state";

	/**
	 * Operation strings carried in SyncDataItem: rows with del_state 1 go out as delete and others
	 * as insert, while incoming delete items purge the local row.
	 */
	private static final String OPERATION_DELETE = "delete";
	private static final String OPERATION_INSERT = "insert";

	// blob kinds kept by the codec for each record
	private static final int TYPE_TRANS = 1;
	private static final int TYPE_COMMENT = 2;
	private static final int TYPE_HIGHLIGHTS = 3;
	private static final int TYPE_WAVE = 4;
	private static final int TYPE_RAW_TRANS = 5;
	private static final int TYPE_RAW_TAIL = 7;

	/**
	 * Passed as the last argument to encodePage for the translation and comment blobs; the other
	 * blob kinds pass RANGE_NONE.
	 */
	private static final int RANGE_TRANS = 200;
	private static final int RANGE_COMMENT = 200;
	private static final int RANGE_NONE = 0;

	/**
	 * folder_tag is in this column list, so a new table has it from the start; older tables gain
	 * it through ADD_FOLDER_COLUMN_SQL during upgrade.
	 */
	private static final String CREATE_TABLE_SQL = String
			.format("CREATE TABLE IF NOT EXISTS %s("
					+ "%s INTEGER PRIMARY KEY, "
					+ "%s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s REAL, %s INTEGER DEFAULT 0)",
					TABLE_NAME, COLUMN_ID, COLUMN_TYPE, COLUMN_LOCATION,
					COLUMN_TITLE, COLUMN_STATUS, COLUMN_FLAG, COLUMN_COMMENT,
					COLUMN_TRANSLATE, COLUMN_SAMPLE_COUNT, COLUMN_WORD_COUNT,
					COLUMN_PROGRESS, COLUMN_FOLDER_TAG);

	private static final String DELETE_ALL_SQL = String.format(
			"DELETE FROM %s", TABLE_NAME);

	private static final String NOT_DELETED_CONDITION = String.format(
			"%s <> 1", COLUMN_DEL_STATE);
	/**
	 * Root means folder_tag below 1 or NULL, so rows tagged 0 or with a negative tag both land in
	 * the root listing.
	 */
	private static final String ROOT_FOLDER_CONDITION = String.format(
			"( %s < 1 OR %s ISNULL)", COLUMN_FOLDER_TAG, COLUMN_FOLDER_TAG);
	/**
	 * The escaped %%s survives this first format as %s and is filled later with a folder id or a
	 * type number.
	 */
	private static final String FOLDER_EQ_SQL = String.format("%s = %%s",
			COLUMN_FOLDER_TAG);
	private static final String TYPE_EQ_SQL = String.format("%s = %%s",
			COLUMN_TYPE);
	private static final String ORDER_BY_ID_DESC = String.format(
			"ORDER BY %s DESC", COLUMN_ID);
	private static final String ORDER_BY_MOD_TIME_DESC = String.format(
			"ORDER BY %s DESC", COLUMN_MOD_TIME);
	/**
	 * Two slots remain, for the WHERE body and the ORDER BY clause that queryPages builds.
	 */
	private static final String SELECT_WHERE_FORMAT = String.format(
			"SELECT * FROM %s WHERE %%s %%s", TABLE_NAME);
	private static final String SELECT_NOT_DELETED = String.format(
			"SELECT * FROM %s WHERE %s <> 1", TABLE_NAME,
			COLUMN_DEL_STATE);
	/**
	 * Soft-deleted rows are excluded, so every lookup by id treats a deleted record as absent.
	 */
	private static final String SELECT_BY_ID = String.format(
			"SELECT * FROM %s WHERE %s = %%s AND %s <> 1", TABLE_NAME,
			COLUMN_ID, COLUMN_DEL_STATE);
	/**
	 * Matches status 2 with any flag except 2; deleted rows are not filtered out here.
	 */
	private static final String SELECT_SUBMITTED_ORDERED = String.format(
			"SELECT * FROM %s WHERE %s <> 2 AND %s = 2 ORDER BY %s DESC",
			TABLE_NAME, COLUMN_FLAG, COLUMN_STATUS, COLUMN_ID);

	private static final String ADD_FOLDER_COLUMN_SQL = String.format(
			"ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_NAME,
			COLUMN_FOLDER_TAG);
	private static final String CREATE_INDEX_SQL = String.format(
			"CREATE INDEX IF NOT EXISTS %s ON %s (%s, %s)", "index_tag",
			TABLE_NAME, COLUMN_FOLDER_TAG, COLUMN_DEL_STATE);
	/**
	 * Run during upgrade to put every existing row into the root folder.
	 */
	private static final String RESET_FOLDER_SQL = String.format(
			"UPDATE %s SET %s = %s WHERE 1=1", TABLE_NAME, COLUMN_FOLDER_TAG,
			0L);
	private static final String MOVE_FOLDER_SQL = String.format(
			"UPDATE %s SET %s = %%s WHERE %s = %%s", TABLE_NAME,
			COLUMN_FOLDER_TAG, COLUMN_FOLDER_TAG);
	/**
	 * Setting del_state to 1 makes each matched row satisfy queryUnsynced, so getDataItems then
	 * sends it out as a delete.
	 */
	private static final String MARK_DELETED_SQL = String.format(
			"UPDATE %s SET %s = 1 , %s = 0 WHERE %s = %%s", TABLE_NAME,
			COLUMN_DEL_STATE, COLUMN_SYNC_STATE,
			COLUMN_FOLDER_TAG);

	private static final String COUNT_NOT_DELETED_SQL = String.format(
			"SELECT COUNT(*) FROM %s WHERE %s <> 1", TABLE_NAME,
			COLUMN_DEL_STATE);
	private static final String COUNT_ROOT_SQL = String.format(
			"SELECT COUNT(*) FROM %s WHERE %s <> 1 AND ( %s < 1 OR %s ISNULL)",
			TABLE_NAME, COLUMN_DEL_STATE, COLUMN_FOLDER_TAG,
			COLUMN_FOLDER_TAG);
	private static final String COUNT_FOLDER_SQL = String.format(
			"SELECT COUNT(*) FROM %s WHERE %s <> 1 AND %s = %%s", TABLE_NAME,
			COLUMN_DEL_STATE, COLUMN_FOLDER_TAG);

	private final SQLiteOpenHelper dbHelper;

	/**
	 * Writes and reads the per-record blobs, keyed by account data directory, record id and blob
	 * kind.
	 */
	private final CacheCodec blobStore;
	/**
	 * Created once by tableFor and reused afterwards; access is guarded by this object's monitor.
	 */
	private SyncedTableOperator table;

	DictationRecordDao(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.blobStore = new CacheCodecImpl();
	}

	private SyncedTableOperator getTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return tableFor(db);
	}

	/**
	 * The first database handle passed in is bound to the operator, and later calls with another
	 * handle still get the cached one. The CREATE statement runs only at that first creation.
	 */
	private SyncedTableOperator tableFor(SQLiteDatabase db) {
		synchronized (this) {
			if (table == null) {
				table = new SyncedTableOperator(db, TABLE_NAME);
				table.execSql(CREATE_TABLE_SQL);
			}
			return table;
		}
	}

	@Override
	public SQLiteDatabase getDatabase() {
		// Returns null only when no helper was supplied.
		if (dbHelper != null) {
			return dbHelper.getWritableDatabase();
		}
		return null;
	}

	@Override
	public void createTables(SQLiteDatabase db) {
		// tableFor may already have run this CREATE on its first call, so it can run twice; IF NOT
		// EXISTS makes the repeat harmless.
		tableFor(db).execSql(CREATE_TABLE_SQL);
		tableFor(db).execStatement(CREATE_INDEX_SQL);
	}

	@Override
	public void upgradeTables(SQLiteDatabase db, int oldVersion) {
		// Version 0 gets the full schema, versions 1 and 2 lack folder_tag, and version 3 or later
		// needs no change.
		if (oldVersion == 0) {
			tableFor(db).execSql(CREATE_TABLE_SQL);
			tableFor(db).execStatement(CREATE_INDEX_SQL);
		} else if (oldVersion < 3) {
			// The column must exist before the UPDATE below can set it. After that, the sync
			// version stored under DictationItem is cleared.
			db.execSQL(ADD_FOLDER_COLUMN_SQL);
			db.execSQL(RESET_FOLDER_SQL);
			getVersionTracker().clear();
		}
	}

	@Override
	public DictationItem readItem(Cursor cursor) {
		// Reads the cursor's current row, so the caller must have positioned it already. del_state
		// is not read.
		DictationItem record = new DictationItem();
		record.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
		record.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
		record.setLocation(cursor.getString(cursor
				.getColumnIndex(COLUMN_LOCATION)));
		record.setProgress(cursor.getDouble(cursor
				.getColumnIndex(COLUMN_PROGRESS)));
		record.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
		record.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
		record.setFlag(cursor.getInt(cursor.getColumnIndex(COLUMN_FLAG)));
		record.setComments(cursor.getString(cursor
				.getColumnIndex(COLUMN_COMMENT)));
		record.setSampleCount(cursor.getLong(cursor
				.getColumnIndex(COLUMN_SAMPLE_COUNT)));
		record.setTranslation(cursor.getString(cursor
				.getColumnIndex(COLUMN_TRANSLATE)));
		record.setModTime(cursor.getLong(cursor
				.getColumnIndex(COLUMN_MOD_TIME)));
		record.setWordCount(cursor.getInt(cursor
				.getColumnIndex(COLUMN_WORD_COUNT)));
		record.setSyncState(cursor.getInt(cursor
				.getColumnIndex(COLUMN_SYNC_STATE)));
		// On a table without folder_tag, getColumnIndex gives -1 and the read throws; the item
		// then keeps its default folder.
		try {
			record.setFolderId(cursor.getLong(cursor
					.getColumnIndex(COLUMN_FOLDER_TAG)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * Upserts by _id. Any exception is printed and dropped, so callers get no signal that a write
	 * failed.
	 */
	private void saveValues(ContentValues values) {
		try {
			getTable().insertOrUpdate(values, COLUMN_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null strings and negative numbers are left out of the values, so only the fields supplied
	 * are written; modTime is written only when above 0. sync_state is always reset to 0, so the
	 * row counts as changed locally. Example: modTime -1 and folderId 3 put folder_tag 3 but no
	 * mod_time.
	 */
	private void upsertRecord(long id, int type, String location, String title,
			int status, int flag, String comment, String translate,
			long sampleCount, int wordCount, double progress,
			long modTime, long folderId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, id);
		values.put(COLUMN_SYNC_STATE, 0);
		if (title != null)
			values.put(COLUMN_TITLE, title);
		if (type >= 0)
			values.put(COLUMN_TYPE, type);
		if (status >= 0)
			values.put(COLUMN_STATUS, status);
		if (flag >= 0)
			values.put(COLUMN_FLAG, flag);
		if (location != null)
			values.put(COLUMN_LOCATION, location);
		if (comment != null)
			values.put(COLUMN_COMMENT, comment);
		if (translate != null)
			values.put(COLUMN_TRANSLATE, translate);
		if (sampleCount >= 0)
			values.put(COLUMN_SAMPLE_COUNT, sampleCount);
		if (wordCount >= 0)
			values.put(COLUMN_WORD_COUNT, wordCount);
		if (progress >= 0)
			values.put(COLUMN_PROGRESS, progress);
		if (modTime > 0)
			values.put(COLUMN_MOD_TIME, modTime);
		if (folderId >= 0)
			values.put(COLUMN_FOLDER_TAG, folderId);
		saveValues(values);
	}

	@Override
	public void insertItem(DictationItem item) {
		// Passes -1 for modTime, so a local insert never writes mod_time itself.
		upsertRecord(item.getId(), item.getType(), item.getLocation(),
				item.getTitle(), item.getStatus(), item.getFlag(),
				item.getComments(), item.getTranslation(), item.getSampleCount(),
				item.getWordCount(), item.getProgress(), -1, item.getFolderId());
	}

	@Override
	public void copyRow(Cursor cursor) {
		// The source cursor must hold every column, mod_time and folder_tag included. upsertRecord
		// still filters the values, and sync_state becomes 0 whatever the source row held.
		upsertRecord(
				cursor.getLong(cursor.getColumnIndex(COLUMN_ID)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)),
				cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION)),
				cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_FLAG)),
				cursor.getString(cursor.getColumnIndex(COLUMN_COMMENT)),
				cursor.getString(cursor.getColumnIndex(COLUMN_TRANSLATE)),
				cursor.getLong(cursor.getColumnIndex(COLUMN_SAMPLE_COUNT)),
				cursor.getInt(cursor.getColumnIndex(COLUMN_WORD_COUNT)),
				cursor.getDouble(cursor.getColumnIndex(COLUMN_PROGRESS)),
				cursor.getLong(cursor.getColumnIndex(COLUMN_MOD_TIME)),
				cursor.getLong(cursor.getColumnIndex(COLUMN_FOLDER_TAG)));
	}

	@Override
	public void updateDetails(long id, String title, String translate,
			String comment, int wordCount) {
		// Same partial-write rule: null strings and a negative word count are not written.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, id);
		values.put(COLUMN_SYNC_STATE, 0);
		if (title != null)
			values.put(COLUMN_TITLE, title);
		if (translate != null)
			values.put(COLUMN_TRANSLATE, translate);
		if (comment != null)
			values.put(COLUMN_COMMENT, comment);
		if (wordCount >= 0)
			values.put(COLUMN_WORD_COUNT, wordCount);
		saveValues(values);
	}

	@Override
	public void updateItem(long id, int status, int flag, long sampleCount) {
		// Status, flag and sample count each follow the rule that a negative value is omitted.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, id);
		values.put(COLUMN_SYNC_STATE, 0);
		if (status >= 0)
			values.put(COLUMN_STATUS, status);
		if (flag >= 0)
			values.put(COLUMN_FLAG, flag);
		if (sampleCount >= 0)
			values.put(COLUMN_SAMPLE_COUNT, sampleCount);
		saveValues(values);
	}

	@Override
	public void updateName(long id, String title) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, id);
		values.put(COLUMN_SYNC_STATE, 0);
		// With a null title, only the sync_state reset is written.
		if (title != null)
			values.put(COLUMN_TITLE, title);
		saveValues(values);
	}

	@Override
	public DictationItem findItem(long id) {
		// Stays null when the id is absent or soft-deleted, or when the query fails.
		DictationItem record = null;
		Cursor cursor = null;
		try {
			cursor = queryRowById(id);
			if (cursor != null && cursor.moveToFirst()) {
				record = readItem(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return record;
	}

	@Override
	public int getItemType(long id) {
		DictationItem item = findItem(id);
		// -1 signals that no live record has this id.
		return item != null ? item.getType() : -1;
	}

	@Override
	public void deleteItem(long id) {
		// A soft delete (del_state 1), so getDataItems reports the row to the server as "delete".
		try {
			getTable().delete(String.format("%s='%s'", COLUMN_ID,
					String.valueOf(id)), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteAll() {
		// Removes every row outright without marking del_state, so the removed rows cannot be
		// picked up by queryUnsynced for upload.
		try {
			getTable().execStatement(DELETE_ALL_SQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void markUnsynced(long id) {
		getTable().setSyncState(COLUMN_ID, id, false);
	}

	private Cursor queryRowById(long id) {
		return getTable().rawQuery(String.format(SELECT_BY_ID, String.valueOf(id)),
				(String[]) null);
	}

	@Override
	public Cursor queryAll() {
		// The caller owns the returned cursor and must close it.
		return getTable().rawQuery(SELECT_NOT_DELETED, (String[]) null);
	}

	private String folderCondition(long folderId) {
		String folderSql = null;
		// 0 selects the root folder and a positive id selects that folder; a negative id yields
		// null, which queryPages treats as no folder filter.
		if (folderId == 0) {
			folderSql = ROOT_FOLDER_CONDITION;
		} else if (folderId > 0) {
			folderSql = String.format(FOLDER_EQ_SQL, folderId);
		}
		return folderSql;
	}

	private String typeCondition(int type) {
		String typeSql = null;
		// Only types 0, 1 and 2 filter; any other value, such as -1, lists every type.
		if (type == 0 || type == 1 || type == 2) {
			typeSql = String.format(TYPE_EQ_SQL, type);
		}
		return typeSql;
	}

	@Override
	public Cursor queryPages(int type, long folderId, int sortType) {
		// Example: type 1, folderId 5 and sortType 0 give WHERE (del_state <> 1 AND folder_tag = 5
		// AND type = 1) ORDER BY mod_time DESC; sortType 1 orders by _id instead. The caller
		// closes the cursor.
		String folderSql = folderCondition(folderId);
		String typeSql = typeCondition(type);
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("(");
		whereBuilder.append(NOT_DELETED_CONDITION);
		if (!TextUtils.isEmpty(folderSql)) {
			whereBuilder.append(" AND ").append(folderSql);
		}
		if (!TextUtils.isEmpty(typeSql)) {
			whereBuilder.append(" AND ").append(typeSql);
		}
		whereBuilder.append(")");
		String orderBy = sortType == 1 ? ORDER_BY_ID_DESC
				: ORDER_BY_MOD_TIME_DESC;
		String querySql = String.format(SELECT_WHERE_FORMAT, whereBuilder
				.toString(), orderBy);
		return getTable().rawQuery(querySql, (String[]) null);
	}

	@Override
	public List<Pair<Long, Integer>> listIdTypes() {
		Cursor cursor = null;
		// Holds (id, type) pairs, newest id first; the list stays empty when no row matches or an
		// error occurs.
		List<Pair<Long, Integer>> result = new ArrayList<Pair<Long, Integer>>();
		try {
			cursor = getTable().rawQuery(SELECT_SUBMITTED_ORDERED, (String[]) null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					result.add(new Pair<Long, Integer>(cursor.getLong(cursor
							.getColumnIndex(COLUMN_ID)), cursor.getInt(cursor
							.getColumnIndex(COLUMN_TYPE))));
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// finished records not yet uploaded, plus records marked deleted
	private Cursor queryUnsynced() {
		// Returns null if the query throws, and getDataItems handles that like an empty result.
		String querySql = String.format(Locale.getDefault(),
				"(%s <> 1 AND %s = %d AND %s = %d) OR %s = 1",
				COLUMN_SYNC_STATE, COLUMN_STATUS,
				2, COLUMN_FLAG,
				2, COLUMN_DEL_STATE);
		Cursor cursor = null;
		try {
			cursor = getTable().query(querySql, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	private boolean needsSync(long id, long remoteModTime) {
		Cursor cursor = null;
		try {
			// True when there is no live local row for the id, when the operator's isNotNewer test
			// holds for the local and remote mod times, or when the local sync_state is 1. When it
			// returns false, applySync skips the incoming Article.
			cursor = queryRowById(id);
			if (cursor.moveToFirst()) {
				int localState = cursor.getInt(cursor
						.getColumnIndex(COLUMN_SYNC_STATE));
				long localModTime = cursor.getLong(cursor
						.getColumnIndex(COLUMN_MOD_TIME));
				return getTable().isNotNewer(localModTime, remoteModTime)
						|| localState == 1;
			} else {
				return true;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private boolean applySync(List<SyncDataItem> syncItems, boolean withContent) {
		// Returns true for a null list. Returns false, writing nothing, when no account data
		// directory is set. Any exception, e.g. a non-numeric server id in Long.parseLong, ends
		// the transaction without setTransactionSuccessful, so the whole batch rolls back and
		// false is returned.
		if (syncItems == null)
			return true;
		String accountId = SystemHolder.getInstance()
				.getComponent(AccountDb.class).getCurrentDataDir();
		if (TextUtils.isEmpty(accountId))
			return false;
		// a failed page write stops the loop; rows written before it are still committed
		boolean success = true;
		SyncedTableOperator dbTable = getTable();
		dbTable.getDatabase().beginTransaction();
		try {
			for (SyncDataItem syncItem : syncItems) {
				long id = Long.parseLong(syncItem.getServerId());
				if (TextUtils.equals(syncItem.getOperation(),
						OPERATION_DELETE)) {
					// Delete items remove the row through purge rather than setting del_state.
					dbTable.purge(COLUMN_ID, id);
				} else {
					ContentValues cv = new ContentValues();
					cv.put(COLUMN_ID, id);
					// Without content, only the id and this server time are written. With content,
					// this value is replaced by the Article's own last-modify time.
					cv.put(COLUMN_MOD_TIME,
							syncItem.getLastModify());
					if (withContent) {
						Article article = null;
						try {
							article = Article.parseFrom(syncItem.getData());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Data that cannot be parsed, or an Article that needsSync rejects, is
						// skipped without failing the batch.
						if (article == null
								|| !needsSync(id, article.getLastModify()))
							continue;
						cv.put(COLUMN_FLAG, article.getFlag());
						cv.put(COLUMN_STATUS, article.getStatus());
						cv.put(COLUMN_TYPE, article.getType());
						cv.put(COLUMN_LOCATION, article.getLocation());
						cv.put(COLUMN_TITLE, article.getTitle());
						cv.put(COLUMN_SAMPLE_COUNT, article.getSampleCount());
						cv.put(COLUMN_PROGRESS, article.getProgress());
						cv.put(COLUMN_MOD_TIME,
								article.getLastModify());
						cv.put(COLUMN_FOLDER_TAG, article.getTag());
						byte[] trans = new byte[0];
						if (article.getTranslations() != null) {
							trans = article.getTranslations().toByteArray();
						}
						// The codec returns a text for the translate column and a number stored as
						// the word count. A null pair aborts the loop.
						Pair<String, Long> tripTrans = blobStore.encodePage(
								accountId, id, TYPE_TRANS, trans,
								RANGE_TRANS);
						if (tripTrans == null) {
							success = false;
							break;
						}
						if (tripTrans.first != null)
							cv.put(COLUMN_TRANSLATE, tripTrans.first);
						if (tripTrans.second >= 0)
							cv.put(COLUMN_WORD_COUNT, tripTrans.second);
						byte[] comments = new byte[0];
						if (article.getComments() != null) {
							comments = article.getComments().toByteArray();
						}
						Pair<String, Long> triComments = blobStore
								.encodePage(accountId, id, TYPE_COMMENT,
										comments, RANGE_COMMENT);
						if (triComments == null) {
							success = false;
							break;
						}
						if (triComments.first != null)
							cv.put(COLUMN_COMMENT, triComments.first);
						byte[] highlights = new byte[0];
						if (article.getHighlights() != null) {
							highlights = article.getHighlights().toByteArray();
						}
						// Results for the highlight, wave and raw blobs are ignored, so a failed
						// write of these kinds does not stop the sync.
						blobStore.encodePage(accountId, id,
								TYPE_HIGHLIGHTS, highlights, RANGE_NONE);
						byte[] wave = new byte[0];
						if (article.getWave() != null) {
							wave = article.getWave().toByteArray();
						}
						blobStore.encodePage(accountId, id,
								TYPE_WAVE, wave, RANGE_NONE);
						byte[] rawTrans = new byte[0];
						if (article.getRawTranslations() != null) {
							rawTrans = article.getRawTranslations()
									.toByteArray();
						}
						blobStore.encodePage(accountId, id,
								TYPE_RAW_TRANS, rawTrans, RANGE_NONE);
						byte[] rawTail = new byte[0];
						if (article.getRawTail() != null) {
							rawTail = article.getRawTail().toByteArray();
						}
						blobStore.encodePage(accountId, id,
								TYPE_RAW_TAIL, rawTail, RANGE_NONE);
					}
					// Reached by every non-delete item that was not skipped, with or without
					// content.
					dbTable.insertOrUpdateSynced(cv, COLUMN_ID);
				}
			}
			dbTable.getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbTable.getDatabase().endTransaction();
		}
		return success;
	}

	@Override
	public void sendChangeBroadcast() {
		// The intent carries no extras, so receivers must query again to see what changed.
		SystemHolder.getInstance().getBroadcastManager()
				.sendBroadcast(
						new Intent("intent_action_dictation_change"));
	}

	@Override
	public void notifyChanged() {
		sendChangeBroadcast();
	}

	@Override
	public int getSize(long id) {
		// Returns the record type, the same value as getItemType, and -1 when the record is
		// absent.
		return getItemType(id);
	}

	@Override
	public boolean applyUpdates(List<SyncDataItem> syncItems) {
		return applySync(syncItems, true);
	}

	@Override
	public boolean applyCommits(List<SyncDataItem> syncItems) {
		// Runs with content off: only ids and mod times are written, and delete items still purge
		// their rows.
		return applySync(syncItems, false);
	}

	@Override
	public List<SyncDataItem> getDataItems() {
		// An empty list is returned when no account directory is set, but null when the query
		// gives no rows or fails, so callers must handle both cases.
		List<SyncDataItem> items = new ArrayList<SyncDataItem>();
		String accountId = SystemHolder.getInstance()
				.getComponent(AccountDb.class).getCurrentDataDir();
		if (TextUtils.isEmpty(accountId))
			return items;
		Cursor cursor = queryUnsynced();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// del_state 1 selects the delete operation; every other row uploads as insert.
					boolean deleted = cursor.getInt(cursor
							.getColumnIndex(COLUMN_DEL_STATE)) == 1;
					long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
					long modTime = cursor.getLong(cursor
							.getColumnIndex(COLUMN_MOD_TIME));
					int type = cursor.getInt(cursor
							.getColumnIndex(COLUMN_TYPE));
					String location = cursor.getString(cursor
							.getColumnIndex(COLUMN_LOCATION));
					String title = cursor.getString(cursor
							.getColumnIndex(COLUMN_TITLE));
					int status = cursor.getInt(cursor
							.getColumnIndex(COLUMN_STATUS));
					int flag = cursor.getInt(cursor
							.getColumnIndex(COLUMN_FLAG));
					long sampleCount = cursor.getLong(cursor
							.getColumnIndex(COLUMN_SAMPLE_COUNT));
					double progress = cursor.getDouble(cursor
							.getColumnIndex(COLUMN_PROGRESS));
					long folderId = cursor.getLong(cursor
							.getColumnIndex(COLUMN_FOLDER_TAG));
					Article.ArticleBuilder article = Article.newBuilder();
					// The record id is also stored as the Article date, next to its use as the
					// item id string.
					article.setDate(id);
					article.setLastModify(modTime);
					article.setType(type);
					article.setStatus(status);
					article.setFlag(flag);
					article.setSampleCount(sampleCount);
					article.setProgress((float) progress);
					article.setTag(folderId);
					if (location != null)
						article.setLocation(location);
					if (title != null)
						article.setTitle(title);
					// Each blob is attached only when the codec returns bytes; a missing blob
					// leaves that Article field unset.
					byte[] translations = blobStore.decodePage(accountId, id,
							TYPE_TRANS);
					if (translations != null)
						article.setTranslations(ByteString.copyFrom(translations));
					byte[] comments = blobStore.decodePage(accountId, id,
							TYPE_COMMENT);
					if (comments != null)
						article.setComments(ByteString.copyFrom(comments));
					byte[] highlights = blobStore.decodePage(accountId, id,
							TYPE_HIGHLIGHTS);
					if (highlights != null)
						article.setHighlights(ByteString.copyFrom(highlights));
					byte[] wave = blobStore.decodePage(accountId, id,
							TYPE_WAVE);
					if (wave != null)
						article.setWave(ByteString.copyFrom(wave));

					byte[] rawTrans = blobStore.decodePage(accountId, id,
							TYPE_RAW_TRANS);
					if (rawTrans != null)
						article.setRawTranslations(ByteString.copyFrom(rawTrans));
					byte[] rawTail = blobStore.decodePage(accountId, id,
							TYPE_RAW_TAIL);
					if (rawTail != null)
						article.setRawTail(ByteString.copyFrom(rawTail));

					String itemId = String.valueOf(id);
					String operation = deleted ? OPERATION_DELETE
							: OPERATION_INSERT;
					items.add(new SyncDataItem(itemId, article.build()
							.toByteArray(), operation, modTime));
				} while (cursor.moveToNext());
			} else {
				items = null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}

	@Override
	public int getCount(long folderId) {
		Cursor cursor = null;
		int number = 0;
		String query = null;
		// -1 counts every live record and 0 the root folder; any other value, negative ones
		// included, counts an exact folder_tag match, so -5 gives folder_tag = -5. The count stays
		// 0 on error.
		if (folderId == -1) {
			query = COUNT_NOT_DELETED_SQL;
		} else if (folderId == 0) {
			query = COUNT_ROOT_SQL;
		} else {
			query = String.format(COUNT_FOLDER_SQL, folderId);
		}
		try {
			cursor = getTable().rawQuery(query, (String[]) null);
			cursor.moveToFirst();
			number = cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return number;
	}

	@Override
	public SyncVersion getVersionTracker() {
		// upgradeTables clears the tracker stored under this same registry key.
		return SyncVersionRegistry.get("DictationItem");
	}

	@Override
	public void deleteFolderRecords(long folderId) {
		try {
			getTable().execStatement(
					String.format(MARK_DELETED_SQL, String.valueOf(folderId)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void moveToFolder(long id, long folderId) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, id);
		values.put(COLUMN_SYNC_STATE, 0);
		// A negative folderId writes only the sync_state reset.
		if (folderId >= 0)
			values.put(COLUMN_FOLDER_TAG, folderId);
		saveValues(values);
	}

	@Override
	public void moveFolder(long srcFolderId, long dstFolderId) {
		// Moves every row from the source folder to the target folder without touching sync_state.
		// Unlike most writers here, it lets exceptions propagate to the caller.
		getTable().execStatement(String
				.format(MOVE_FOLDER_SQL, String.valueOf(dstFolderId), String.valueOf(srcFolderId)));
	}
}
