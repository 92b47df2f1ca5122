/*
 * Process-wide base for app services: it holds the application Context and AppInfo, and lazily
 * creates and then caches the preferences, database helper and per-class components that
 * subclasses build through the create methods. Each lazy getter runs its create method under its
 * own lock, so concurrent first calls build one instance. A null component is not cached and is
 * requested again next time. buildRequestParams turns device data, the current session id and
 * extra pairs into a query string, optionally encrypted.
 */
package com.evrovan.framework.sys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SystemContext {

    /**
     * Taken from getApplicationContext so that a passed Activity is not held for the life of this
     * object.
     */
    private final Context appContext;
    protected final AppInfo appInfo;

    /**
     * Keyed by the requested class; guarded by locking the map itself in getComponent.
     */
    private final HashMap<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    private SharedPreferences preferences;
    private SQLiteOpenHelper database;
    private final Object databaseLock = new Object();
    private final Object preferencesLock = new Object();

    private final String charset = "utf-8";
    /**
     * Cached device part of the request query, built on the first buildRequestParams call that
     * finds it empty.
     */
    private String commonParams = "";

    public SystemContext(Context context, AppInfo appInfo) {
        appContext = context.getApplicationContext();
        this.appInfo = appInfo;
    }

    public Context getContext() {
        return appContext;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Class<T> clazz) {
        synchronized (components) {
            T component = (T) getOrCreateComponent(clazz);
            return component;
        }
    }

    public Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    public SharedPreferences getPreferences() {
        synchronized (preferencesLock) {
            if (preferences == null) {
                preferences = createPreferences();
            }

            return preferences;
        }
    }

    public SQLiteOpenHelper getDatabase() {
        synchronized (databaseLock) {
            if (database == null) {
                database = createDatabase();
            }

            return database;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getOrCreateComponent(Class<T> clazz) {
        T component = (T) components.get(clazz);
        if (component == null) {
            component = (T) createComponent(clazz);
            if (component != null) {
                components.put(clazz, component);
            }
        }

        return component;
    }

    public LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(getContext());
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The Intent carries only the action and goes through LocalBroadcastManager, so only receivers
     * in this process get it.
     */
    public void sendLocalBroadcast(String action) {
        getBroadcastManager().sendBroadcast(new Intent(action));
    }

    protected abstract SharedPreferences createPreferences();

    protected abstract Object createComponent(Class<?> clazz);

    protected abstract SQLiteOpenHelper createDatabase();

    public abstract String getFilesDir();

    public abstract String getDataDir();

    public abstract String getCacheDir();

    /**
     * Where downloaded files (the app update) are kept.
     */
    public abstract String getDownloadDir();

    /**
     * Where files made for other apps are kept (the shared image).
     */
    public abstract String getStorageDir();

    /**
     * Where files handed to other apps are copied (the shared audio).
     */
    public abstract String getShareDir();

    public abstract SQLiteOpenHelper openDatabase();

    /**
     * Names the data directory used while no account is logged in.
     */
    public abstract String getToken();

    /**
     * 构造常用的公共请求参数
     * <p/>
     * 包括以下这些参数:
     * <ul>
     * <li>cliversion: app版本</li>
     * <li>channel: app渠道号</li>
     * <li>platform: 平台码</li>
     * <li>imei_no: 设备IMEI</li>
     * <li>sgid: 帐号内容唯一id</li>
     * </ul>
     *
     * @param params   需要的构建额外参数
     * @param isSubmit 是否加密结果
     */
    public String buildRequestParams(List<Pair<String, String>> params, boolean isSubmit) {
        String result = "";

        StringBuilder builder = null;
        try {
            // Built once; with imei 123, version 2.0 and channel web it reads
            // imei_no=123&cliversion=2.0&channel=web&platform=1.
            if (TextUtils.isEmpty(commonParams)) {
                commonParams =
                        String.format(Locale.getDefault(), "imei_no=%s&cliversion=%s&channel=%s&platform=1",
                                URLEncoder.encode(appInfo.getImei(), charset), URLEncoder.encode(appInfo.getVersion(), charset),
                                URLEncoder.encode(appInfo.getChannel(), charset));
            }
            builder = new StringBuilder("");
            // The session id comes from the context registered in SystemHolder, not necessarily
            // this one, and leads the string, giving sgid=...&imei_no=...&platform=1 followed by
            // any extra pairs.
            builder.append("sgid="
                    + URLEncoder.encode(SystemHolder.getInstance().getComponent(AccountDb.class).getSessionId(), charset));
            builder.append("&");
            builder.append(commonParams);
            // 追加需要的其他参数
            if (params != null && params.size() > 0) {
                for (Pair<String, String> pair : params) {
                    // Pairs are appended as given, without URL encoding.
                    builder.append(String.format("&%s=%s", pair.first, pair.second));
                }
            }

            // Submitted data is UTF-8 encoded, passed to AesCodec.encryptWithKey with 0, Base64
            // encoded and then URL encoded as a single value.
            if (isSubmit) {
                // 只对提交数据加密
                result =
                        URLEncoder.encode(Base64Codec.encode(AesCodec.encryptWithKey(builder.toString().getBytes("utf-8"),
                                0)), charset);
            } else {
                result = builder.toString();
            }
        } catch (Exception e) {
        }

        // Any exception along the way leaves result as the empty string; a commonParams already
        // built stays cached.
        return result;
    }
}
