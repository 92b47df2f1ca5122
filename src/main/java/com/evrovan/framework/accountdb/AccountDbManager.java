/*
 * Implements AccountDb on top of PassportManager, which supplies the login state and every account
 * field returned here. Database helpers are cached per user id in a map guarded by its own lock,
 * so each logged-in user gets one VersionedSQLiteOpenHelper at schema version 4 whose database is
 * named after that id. A logged-out caller gets the system context's database instead. A
 * successful login and every logout both send a local broadcast so other components can react to
 * the account switch.
 */
package com.evrovan.framework.accountdb;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evrovan.framework.crypto.FilePath;
import com.evrovan.framework.passport.PassportManager;
import com.evrovan.framework.passport.account.LoginCallback;
import com.evrovan.framework.sqlite.DbUpgradeListener;
import com.evrovan.framework.sqlite.VersionedSQLiteOpenHelper;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;

import java.util.HashMap;
import java.util.Map;

public class AccountDbManager implements AccountDb {
    private final SystemContext systemContext;
    private final DbUpgradeListener upgradeListener;
    /**
     * Holds one helper per user id for the life of this manager; nothing here removes entries,
     * including on logout.
     */
    private Map<String, SQLiteOpenHelper> helperMap = new HashMap<String, SQLiteOpenHelper>();

    public AccountDbManager(SystemContext systemContext, DbUpgradeListener upgradeListener) {
        this.systemContext = systemContext;
        this.upgradeListener = upgradeListener;
    }

    /**
     * 账户级数据库
     */
    @Override
    public SQLiteOpenHelper getDbHelper() {
        // Locking the map makes the lookup and the create-then-put one step, so two threads asking
        // for the same user cannot build two helpers for the same database.
        synchronized (helperMap) {
            SQLiteOpenHelper sqLiteOpenHelper;
            if (isLoggedIn()) {
                sqLiteOpenHelper = helperMap.get(getUserId());
                if (sqLiteOpenHelper == null) {
                    sqLiteOpenHelper = new VersionedSQLiteOpenHelper(systemContext.getContext(), getUserId(), 4,
                            upgradeListener);
                    helperMap.put(getUserId(), sqLiteOpenHelper);
                }
            } else {
                // Logged out: falls back to the system context's shared database, which is not
                // cached in the map.
                sqLiteOpenHelper = systemContext.getDatabase();
            }
            return sqLiteOpenHelper;
        }
    }

    @Override
    public SQLiteOpenHelper getDefaultDbHelper() {
        // Each call returns a new helper for the fixed "default_db" database, not tied to any user
        // and not cached.
        return new VersionedSQLiteOpenHelper(systemContext.getContext(), "default_db", 4, upgradeListener);
    }

    /**
     * 账户级数据目录
     */
    @Override
    public String getCurrentDataDir() {
        return getDataDir(getUserId());
    }

    @Override
    public String getDataDir(String userId) {
        String dataDir = SystemHolder.getInstance().getDataDir();
        String path = null;
        // An empty or null user id uses systemContext.getToken() as the directory name instead.
        String child = TextUtils.isEmpty(userId) ? systemContext.getToken() : userId;
        try {
            // FilePath.join errors are printed and swallowed, so the method returns null in that
            // case.
            path = FilePath.join(dataDir, child).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private void notifyAccountChanged() {
        // LocalBroadcastManager keeps the broadcast inside this app process; receivers must
        // register for this exact action string.
        LocalBroadcastManager.getInstance(systemContext.getContext())
                .sendBroadcast(new Intent("intent_action_account_change"));
    }

    @Override
    public void login(Activity activity, final LoginCallback callback) {
        PassportManager.getInstance().login(activity, new LoginCallback() {
            @Override
            public void onSuccess() {
                // The caller's callback runs first, so the broadcast goes out only after it
                // returns.
                callback.onSuccess();
                notifyAccountChanged();
            }

            @Override
            public void onFail(String error) {
                // No broadcast is sent on failure.
                callback.onFail(error);
            }
        });
    }

    @Override
    public void logout() {
        PassportManager.getInstance().logout();
        // The broadcast is sent even if no one was logged in, since the login state is not checked
        // first.
        notifyAccountChanged();
    }

    /**
     * 当前账户配置信息
     */
    @Override
    public String getUserId() {
        return PassportManager.getInstance().getUserId();
    }

    @Override
    public String getUserName() {
        return PassportManager.getInstance().getUniqname();
    }

    @Override
    public String getSessionId() {
        return PassportManager.getInstance().getSgid();
    }

    @Override
    public String getToken() {
        return PassportManager.getInstance().getAvatarUrl();
    }

    @Override
    public boolean isLoggedIn() {
        return PassportManager.getInstance().isLoggedIn();
    }
}
