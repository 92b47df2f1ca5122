/*
 * Hands a sync job to a GuardedTask while the account is logged in; the job syncs the dictation
 * records and then the tags through SyncManager. sync packs the callback and the broadcast flag
 * into an Object array, and NotifyWorker.call unpacks it on the worker side. The two syncData
 * results are ORed into one int. Bit 1 is reported as updated and bit 2 as committed, both to the
 * callback and, when asked, in a local broadcast.
 */
package com.evrovan.framework.notify;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.retry.ConditionalCallable;
import com.evrovan.framework.retry.GuardedTask;
import com.evrovan.framework.sync.core.SyncCallback;
import com.evrovan.framework.sync.core.SyncManager;
import com.evrovan.framework.sync.core.SyncSource;
import com.evrovan.framework.sys.SystemHolder;

public class DictationNotifier implements NotifyCallback {
    /**
     * One runner per notifier; runAsync's boolean says whether a job was taken, and a refused job
     * is reported to the caller at once.
     */
    private final GuardedTask runner = new GuardedTask(new NotifyWorker());
    private AccountDb accountSettings;

    private class NotifyWorker implements ConditionalCallable {
        NotifyWorker() {
        }

        /**
         * Runs syncData with a null source and reports whether its result is above zero; the
         * no-argument call() returns this.
         */
        public Boolean defaultResult() {
            return Boolean.valueOf(SyncManager.getInstance().syncData(null) > 0);
        }

        @Override
        public boolean call(Object state) {
            int result = 0;
            try {
                // A failing source is logged and adds no bits, and the tag sync below still runs.
                // Example: the DAO returns 1 and the tag store returns 2, so result is 3 and
                // updated and committed are both true.
                result = 0 | SyncManager.getInstance().syncData((SyncSource) SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                result |= SyncManager.getInstance().syncData((SyncSource) SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null state skips both the callback and the broadcast; when built by sync the array
            // holds exactly the callback and the flag.
            if (state != null) {
                Object[] params = (Object[]) state;
                SyncCallback callback = (SyncCallback) params[0];
                if (callback != null) {
                    callback.onSyncFinished((result & 1) != 0, (result & 2) != 0);
                }
                // params[1] is the broadcast flag from sync.
                Boolean sendBroadCast = (Boolean) params[1];
                if (sendBroadCast != null && sendBroadCast.booleanValue()) {
                    LocalBroadcastManager manager = SystemHolder.getInstance().getBroadcastManager();
                    Intent intent = new Intent("intent_action_dictation_sync");
                    intent.putExtra("intent_action_dictation_sync_updated", (result & 1) != 0);
                    intent.putExtra("intent_action_dictation_sync_commited", (result & 2) != 0);
                    manager.sendBroadcast(intent);
                }
            }
            return false;
        }

        @Override
        public Object call() {
            return defaultResult();
        }
    }

    public DictationNotifier(AccountDb settings) {
        this.accountSettings = settings;
    }

    @Override
    public void sync(SyncCallback callback, boolean broadcast) {
        boolean result = false;
        // The login check comes first, so a logged-out account never queues work; in that case, or
        // when the runner refuses, the callback gets (false, false) on the calling thread.
        if (this.accountSettings.isLoggedIn() && this.runner.runAsync(new Object[]{callback, Boolean.valueOf(broadcast)})) {
            result = true;
        }
        if (!result && callback != null) {
            callback.onSyncFinished(false, false);
        }
    }

    @Override
    public void sync(SyncCallback callback) {
        // sync(callback) always requests the broadcast.
        sync(callback, true);
    }
}
