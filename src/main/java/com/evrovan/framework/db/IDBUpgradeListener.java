/*
 * Callback that builds or migrates the schema between two database versions.
 */
package com.evrovan.framework.db;

import android.database.sqlite.SQLiteDatabase;

public interface IDBUpgradeListener {

    void onDBUpgrade(SQLiteDatabase db, int currVersion, int newerVersion);
}
