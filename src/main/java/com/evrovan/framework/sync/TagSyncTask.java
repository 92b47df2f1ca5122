/*
 * Moves local data into an account on a background runner: the dictation check, the upload
 * migration and the tag merge run in that order for one pair of ids. The callback then gets the
 * first two results. sync uses the files directory as the local id and the current user id as the
 * remote id, while syncWith takes both explicitly. The worker always returns false.
 */
package com.evrovan.framework.sync;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.upload.AccountUploadRouter;
import com.evrovan.framework.retry.ConditionalCallable;
import com.evrovan.framework.retry.GuardedTask;
import com.evrovan.framework.sys.SystemContext;

public class TagSyncTask implements TagSyncer {
    private final SystemContext serviceLocator;
    private final AccountDb accountSettings;
    private final GuardedTask runner;

    public TagSyncTask(SystemContext serviceLocator, AccountDb accountSettings) {
        this.serviceLocator = serviceLocator;
        this.accountSettings = accountSettings;
        this.runner = new GuardedTask(new SyncWorker());
    }

    @Override
    public void sync(SyncCallback callback) {
        syncWith(callback, serviceLocator.getFilesDir(), accountSettings.getUserId());
    }

    public void syncWith(SyncCallback callback, String localServerId, String remoteServerId) {
        // When the runner does not take the job, the callback is told (false, false) at once,
        // because the worker will not run to call it.
        if (!this.runner.runAsync(new Object[]{callback, localServerId, remoteServerId}) && callback != null) {
            callback.onResult(false, false);
        }
    }

    private class SyncWorker implements ConditionalCallable {

        SyncWorker() {
        }

        public Boolean defaultResult() {
            return Boolean.valueOf(false);
        }

        @Override
        public boolean call(Object state) {
            Object[] params = (Object[]) state;
            SyncCallback callback = (SyncCallback) params[0];
            String localServerId = (String) params[1];
            String remoteServerId = (String) params[2];
            boolean tagUpdated = false;
            // Both flags start false, so a step that throws leaves its own flag and any later flag
            // false; the result of mergeTags is not reported.
            boolean tagOk = tagUpdated;
            try {
                tagUpdated = TagSyncTask.this.serviceLocator.getComponent(DictationDaoProvider.class).isSameAccount(localServerId, remoteServerId);
                tagOk = TagSyncTask.this.serviceLocator.getComponent(AccountUploadRouter.class).migrate(localServerId, remoteServerId);
                TagSyncTask.this.serviceLocator.getComponent(TagRepository.class).mergeTags(localServerId, remoteServerId);
                if (callback == null) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback == null) {
                    return false;
                }
            } catch (Throwable th) {
                if (callback != null) {
                    callback.onResult(tagUpdated, tagOk);
                }
                throw th;
            }
            callback.onResult(tagUpdated, tagOk);
            return false;
        }

        @Override
        public Object call() {
            return defaultResult();
        }
    }
}
