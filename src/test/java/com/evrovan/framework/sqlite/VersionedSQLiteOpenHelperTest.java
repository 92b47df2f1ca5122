/*
 * Opens the same database twice through VersionedSQLiteOpenHelper, at version 1 and then version
 * 3, and records each call the listener receives. The listener creates table t when oldVersion is
 * 0 and otherwise adds column b. The test expects one creation call and a single jump from 1 to 3.
 * A last open on the main thread must throw IllegalThreadStateException.
 */
package com.evrovan.framework.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.dictation.AppTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class VersionedSQLiteOpenHelperTest extends AppTestCase {

    @Test
    public void createThenUpgradeReachTheListenerOffTheMainThread() throws Exception {
        final List<String> steps = new ArrayList<String>();
        final DbUpgradeListener listener = new DbUpgradeListener() {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                steps.add(oldVersion + "->" + newVersion);
                // oldVersion 0 marks a new database, so the create branch runs on the first open.
                if (oldVersion == 0) {
                    db.execSQL("CREATE TABLE t (a TEXT)");
                } else {
                    db.execSQL("ALTER TABLE t ADD COLUMN b TEXT");
                }
            }
        };
        offMain(new Callable<Void>() {
            @Override
            public Void call() {
                new VersionedSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "upgrade_test", 1, listener)
                        .getWritableDatabase().close();
                SQLiteDatabase db = new VersionedSQLiteOpenHelper(RuntimeEnvironment.getApplication(),
                        "upgrade_test", 3, listener).getWritableDatabase();
                // The insert needs both columns, so it succeeds only if the create and the
                // add-column step both ran.
                db.execSQL("INSERT INTO t (a, b) VALUES ('x', 'y')");
                db.close();
                return null;
            }
        });
        // Moving from 1 to 3 gives one call with both ends rather than one call per version step.
        assertEquals("[0->1, 1->3]", steps.toString());

        try {
            new VersionedSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "upgrade_test", 3, listener)
                    .getReadableDatabase();
            // This is reached only if the open does not throw on the main thread.
            throw new AssertionError("opened on the main thread");
        } catch (IllegalThreadStateException expected) {
        }
    }
}
