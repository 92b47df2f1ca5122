/*
 * Builds the dictation app's components for the SystemContext base. createComponent maps each
 * requested type to its implementation, and most of these implementations get the AccountDb
 * component through getComponent. When the account database is upgraded, the upgrade is passed to
 * each class in DB_UPGRADE_LISTENERS. A network status change from NetworkManager goes to
 * NETWORK_LISTENERS, then to the upload router's task, then to the UpdateManager singleton.
 * Databases come from AccountDb: a default helper from createDatabase and the current helper from
 * openDatabase. Directory getters return the app's internal files or cache folders, or external
 * app-specific folders that fall back to internal ones when external storage is unavailable.
 */
package com.evrovan.dictation.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.evrovan.dictation.update.UpdateManager;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.accountdb.AccountDbManager;
import com.evrovan.framework.bluetooth.BluetoothControl;
import com.evrovan.framework.bluetooth.BluetoothController;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.handler.HandlerService;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.net.NetworkStateManager;
import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.net.NetworkStatusListener;
import com.evrovan.framework.net.OkHttpClientWrapper;
import com.evrovan.framework.notify.DictationNotifier;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.pingback.PingbackReporter;
import com.evrovan.framework.pingback.PingbackUploader;
import com.evrovan.framework.sqlite.DbUpgradeListener;
import com.evrovan.framework.sys.AppInfo;
import com.evrovan.framework.sync.TagSyncTask;
import com.evrovan.framework.sync.TagSyncer;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.tagstore.TagManager;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.telephony.service.CallEventRegistry;
import com.evrovan.framework.telephony.service.CallEventRegistryImpl;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.thread.ThreadExecutor;
import com.evrovan.framework.translation.TranslationScheduler;
import com.evrovan.framework.upload.AccountUploadManager;
import com.evrovan.framework.upload.AccountUploadRouter;

import java.io.File;

/**
 * The app's components. The account database and the network manager hand their upgrade and
 * status calls on to the components listed below that take them.
 */
public class DictationSystemContext extends SystemContext {

    /**
     * Components that upgrade their tables in the account databases.
     */
    private static final Class<?>[] DB_UPGRADE_LISTENERS = {
            DictationDaoProvider.class, TagRepository.class, AccountUploadRouter.class};

    /**
     * Components that act on a network status change; the current account's uploads follow them.
     */
    private static final Class<?>[] NETWORK_LISTENERS = {PingbackReporter.class, TranslationScheduler.class};

    public DictationSystemContext(Context context, AppInfo appInfo) {
        super(context, appInfo);
    }

    /**
     * Uses the package's default preferences file, so settings written elsewhere through
     * PreferenceManager.getDefaultSharedPreferences are the same ones.
     */
    @Override
    protected SharedPreferences createPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Returns an implementation for each type handled below and null for any other type.
     * Implementations get their own dependencies through getComponent, so building TagRepository,
     * for example, first requests AccountDb.
     */
    @Override
    protected Object createComponent(Class<?> clazz) {
        if (clazz == AccountDb.class) {
            // The listener looks up its targets only when an upgrade runs. Building AccountDb
            // therefore does not itself request the components that take AccountDb as an argument.
            return new AccountDbManager(this, new DbUpgradeListener() {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Each listener gets the same db and version pair, in array order. Each class
                    // must implement DbUpgradeListener, or the cast throws ClassCastException.
                    for (Class<?> listener : DB_UPGRADE_LISTENERS) {
                        ((DbUpgradeListener) getComponent(listener)).onUpgrade(db, oldVersion, newVersion);
                    }
                }
            });
        } else if (clazz == DictationDaoProvider.class) {
            // The DAO provider is the AccountDbManager from the cache package, a different class
            // from the one built for AccountDb above, and it is given the AccountDb component.
            return new com.evrovan.framework.cache.AccountDbManager(this, getComponent(AccountDb.class));
        } else if (clazz == TagRepository.class) {
            return new TagManager(this, getComponent(AccountDb.class));
        } else if (clazz == AccountUploadRouter.class) {
            return new AccountUploadManager(this, getComponent(AccountDb.class));
        } else if (clazz == TagSyncer.class) {
            return new TagSyncTask(this, getComponent(AccountDb.class));
        } else if (clazz == NotifyCallback.class) {
            return new DictationNotifier(getComponent(AccountDb.class));
        } else if (clazz == PingbackReporter.class) {
            return new PingbackUploader(getAppInfo());
        } else if (clazz == TaskScheduler.class) {
            return new ThreadExecutor();
        } else if (clazz == HttpClient.class) {
            return new OkHttpClientWrapper();
        } else if (clazz == NetworkManager.class) {
            // Every target is looked up again on each status change, never held. The
            // TranslationScheduler component is also passed directly as NetworkStateManager's
            // third argument.
            return new NetworkStateManager(getContext(), new NetworkStatusListener() {
                @Override
                public void checkForUpdate(NetworkStatus status) {
                    // Each listed class must implement NetworkStatusListener, or the cast throws
                    // ClassCastException.
                    for (Class<?> listener : NETWORK_LISTENERS) {
                        ((NetworkStatusListener) getComponent(listener)).checkForUpdate(status);
                    }
                    ((NetworkStatusListener) getComponent(AccountUploadRouter.class).getTask()).checkForUpdate(status);
                    // the daily update check (a singleton, not a component)
                    ((NetworkStatusListener) UpdateManager.getInstance()).checkForUpdate(status);
                }
            }, getComponent(TranslationScheduler.class));
        } else if (clazz == TranslationScheduler.class) {
            return new TranslationScheduler(getContext());
        } else if (clazz == CallEventRegistry.class) {
            return new CallEventRegistryImpl();
        } else if (clazz == BluetoothControl.class) {
            return new BluetoothController();
        } else if (clazz == HandlerService.class) {
            return new HandlerService();
        }
        return null;
    }

    /**
     * The database used while no account is logged in.
     */
    @Override
    protected SQLiteOpenHelper createDatabase() {
        // Delegates to AccountDb, so the first database request also builds the AccountDb
        // component with its upgrade listener.
        return getComponent(AccountDb.class).getDefaultDbHelper();
    }

    /**
     * The current account's database.
     */
    @Override
    public SQLiteOpenHelper openDatabase() {
        // Asks AccountDb on every call instead of keeping a helper, so the result always reflects
        // AccountDb's current helper.
        return getComponent(AccountDb.class).getDbHelper();
    }

    @Override
    public String getToken() {
        // The token is the IMEI reported by AppInfo.
        return getAppInfo().getImei();
    }

    @Override
    public String getFilesDir() {
        return getContext().getFilesDir().getPath();
    }

    @Override
    public String getDataDir() {
        // Resolves to the same internal files folder as getFilesDir.
        return getContext().getFilesDir().getPath();
    }

    @Override
    public String getCacheDir() {
        return getContext().getCacheDir().getPath();
    }

    /**
     * Outside the app's private folders, so that the package installer can read a downloaded APK.
     */
    @Override
    public String getDownloadDir() {
        // getExternalFilesDir returns null when shared storage is not available; downloads then go
        // to the internal cache folder.
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir.getPath() : getCacheDir();
    }

    /**
     * Outside the app's private folders, so that other apps can read what is shared.
     */
    @Override
    public String getStorageDir() {
        // With no external storage, the internal files folder is used instead.
        File dir = getContext().getExternalFilesDir(null);
        return dir != null ? dir.getPath() : getFilesDir();
    }

    @Override
    public String getShareDir() {
        // A "share" folder under getStorageDir, so it is on external storage when that is
        // available and internal otherwise.
        return new File(getStorageDir(), "share").getPath();
    }
}
