/*
 * Contract for per-account storage and session access: a database helper and data directory tied
 * to the current user, login and logout, and the current account's id, session id, name and token.
 */
package com.evrovan.framework.accountdb;

import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.framework.passport.account.LoginCallback;

public interface AccountDb {
    boolean isLoggedIn();

    /**
     * 账户级数据库
     */
    SQLiteOpenHelper getDbHelper();

    SQLiteOpenHelper getDefaultDbHelper();

    /**
     * 账户级数据目录
     */
    String getCurrentDataDir();

    String getDataDir(String userId);

    void login(Activity activity, LoginCallback callback);

    void logout();

    /**
     * 当前账户配置信息
     */
    String getUserId();

    String getSessionId();

    String getUserName();

    String getToken();
}
