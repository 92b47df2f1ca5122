/*
 * Forwards a database upgrade to every listener in getDBUpgradeListeners, in array order, passing
 * the same database and version numbers. That array is empty, so onDBUpgrade has no effect.
 */
package com.evrovan.dictation.startup;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.framework.db.IDBUpgradeListener;
import com.evrovan.framework.sys.AbstractSys;

public class DictationDBUpgradeListener implements IDBUpgradeListener {

    private final AbstractSys mSys;

    public DictationDBUpgradeListener(AbstractSys sys) {
        mSys = sys;
    }

    @Override
    public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (IDBUpgradeListener listener : getDBUpgradeListeners()) {
            listener.onDBUpgrade(db, oldVersion, newVersion);
        }
    }

    private IDBUpgradeListener[] getDBUpgradeListeners() {
        // A new array is built on each call, and the order of its entries is the order in which
        // upgrades run.
        return new IDBUpgradeListener[] {

        };
    }

}
