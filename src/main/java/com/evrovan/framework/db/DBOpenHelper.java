/*
 * SQLiteOpenHelper that routes both database creation and version upgrades to a single
 * IDBUpgradeListener, and refuses to open the database from the main thread.
 */
package com.evrovan.framework.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Stored because onCreate receives no version number; a new database is reported as an upgrade
     * from 0 to this value, e.g. onDBUpgrade(db, 0, 3) for version 3.
     */
    private final int mRequestedVersion;
    private final IDBUpgradeListener mDBUpgradeListener;

    public DBOpenHelper(Context context, String name, int version, IDBUpgradeListener listener) {
        this(context, name, null, version, null, listener);
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler, IDBUpgradeListener listener) {
        super(context, name, factory, version, errorHandler);
        mRequestedVersion = version;
        mDBUpgradeListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With no listener nothing is created, so a new database has no tables.
        if (mDBUpgradeListener != null) {
            mDBUpgradeListener.onDBUpgrade(db, 0, mRequestedVersion);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mDBUpgradeListener != null) {
            mDBUpgradeListener.onDBUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        ensureNotCallingFromIThread();
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        ensureNotCallingFromIThread();
        return super.getWritableDatabase();
    }

    /**
     * Throws IllegalThreadStateException when called on the main looper's thread, because opening
     * or upgrading the database there would block the UI.
     */
    private void ensureNotCallingFromIThread() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalThreadStateException("Can not access data base on UI thread !!!");
        }
    }
}
