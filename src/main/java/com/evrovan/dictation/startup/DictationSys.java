/*
 * Supplies the app-specific pieces that the framework's AbstractSys asks for: the default database
 * helper, a private preferences file, and service objects created on request by class.
 * createService matches the requested class by identity and returns a network-status service wired
 * to DictationNetworkChangeListener, an OkHttp-based HTTP service, or a passport service. Any
 * other class gets null.
 */
package com.evrovan.dictation.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.framework.db.DBOpenHelper;
import com.evrovan.framework.net.AbstractHttpService;
import com.evrovan.framework.net.DefaultNetworkStatusService;
import com.evrovan.framework.net.INetworkStatusService;
import com.evrovan.framework.net.OkHttpService;
import com.evrovan.framework.passport.IPassportService;
import com.evrovan.framework.passport.PassportService;
import com.evrovan.framework.sys.AbstractSys;
import com.evrovan.framework.sys.SystemHolder;

public class DictationSys extends AbstractSys {

    private static final int Default_DB_Version = 1;

    private static final String Default_Setting_Name = "default_setting";

    private static final String Default_DB_Name = "default_db";

    public DictationSys(Context context) {
        super(context);
    }

    @Override
    protected SQLiteOpenHelper CreateDefaultDBOpenHelper() {
        // "default_db" is also the logged-out account database (version 4): one helper serves both,
        // so the file is never opened at two versions.
        return SystemHolder.getInstance().getDatabase();
    }

    @Override
    protected SharedPreferences CreateDefaultSetting() {
        // This is a private file named "default_setting", readable only by this app.
        return getAppContext().getSharedPreferences(Default_Setting_Name, Context.MODE_PRIVATE);
    }

    @Override
    protected Object createService(Class<?> svcClz) {
        // Matching uses == on Class objects, so only these exact key types resolve; asking for a
        // subclass such as OkHttpService.class returns null.
        if (INetworkStatusService.class == svcClz) {
            return new DefaultNetworkStatusService(getAppContext(), new DictationNetworkChangeListener());
        } else if (AbstractHttpService.class == svcClz) {
            return new OkHttpService();
        } else if (IPassportService.class == svcClz) {
            return new PassportService(getAppContext());
        }
        return null;
    }
}
