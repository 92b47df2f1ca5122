/*
 * SQLiteOpenHelper that hands schema creation and migration to a DbUpgradeListener and refuses
 * database access on the main thread. A new database is reported as an upgrade from version 0, so
 * one listener handles both creation and migration. Without a listener, no schema work is done.
 */
package com.evrovan.framework.sqlite;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

public class VersionedSQLiteOpenHelper extends SQLiteOpenHelper {

    private final int version;
    private final DbUpgradeListener upgradeListener;

    public VersionedSQLiteOpenHelper(Context context, String name, int version, DbUpgradeListener upgradeListener) {
        this(context, name, null, version, null, upgradeListener);
    }

    public VersionedSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler, DbUpgradeListener upgradeListener) {
        super(context, name, factory, version, errorHandler);
        this.version = version;
        this.upgradeListener = upgradeListener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db, 0, version);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (upgradeListener != null) {
            // Passes the stored version, which is the same value the constructor gave the
            // framework as newVersion.
            upgradeListener.onUpgrade(db, oldVersion, version);
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        checkNotMainThread();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        checkNotMainThread();
        return super.getWritableDatabase();
    }

    private void checkNotMainThread() {
        // Compares the calling thread with the main looper's thread, so any background thread
        // passes. The check runs before the framework opens the database, so creation and upgrade
        // work never runs on the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalThreadStateException("Can not access data base on UI thread !!!");
        }
    }
}
