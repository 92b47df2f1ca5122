/*
 * Reports two events through PingbackReporter and waits until both are stored as rows in the app
 * database, then checks each row's name, type and count. A connectivity broadcast then makes the
 * reporter send the rows, and the test waits for the table to empty. waitFor polls the table off
 * the main thread.
 */
package com.evrovan.framework.pingback;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.evrovan.dictation.AppTestCase;
import com.evrovan.framework.pingback.model.PingbackRecord;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.standin.StandInServers;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Statistics kept by the app's PingbackReporter and sent to the pingback stand-in when the network changes. */
public class PingbackTest extends AppTestCase {

    @Before
    public void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void reportedEventsAreSentOnANetworkChangeAndCleared() throws Exception {
        signIn();
        PingbackReporter reporter = SystemHolder.getInstance().getComponent(PingbackReporter.class);
        reporter.report("12ZTBJ");
        reporter.report("23");
        final PingbackDao rows = new PingbackDao(SystemHolder.getInstance().getDatabase());
        assertTrue(waitFor(rows, 2));
        // A sorted set makes the comparison independent of the order the rows come back in.
        Set<String> kept = new TreeSet<>();
        for (PingbackRecord row : offMain(() -> rows.queryTop(-1))) {
            kept.add(row.name + " " + row.type + " " + row.count);
        }
        // Each name was reported once, so each row carries count 1 along with type 2.
        assertEquals(Set.of("12ZTBJ 2 1", "23 2 1"), kept);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain();
        // Rows disappear only after they have been sent, so an empty table shows the network
        // change both sent and cleared them.
        assertTrue(waitFor(rows, 0));
    }

    private static boolean waitFor(final PingbackDao rows, int count) throws Exception {
        // This polls up to 200 times at 50 ms, about 10 s, and returns false if the row count
        // never reaches the target.
        for (int i = 0; i < 200; i++) {
            if (offMain(() -> rows.queryTop(-1)).size() == count) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
