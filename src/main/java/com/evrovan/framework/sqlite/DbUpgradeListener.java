/*
 * Callback that builds or migrates a schema between two version numbers, with oldVersion 0 meaning
 * a new database.
 */
package com.evrovan.framework.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
