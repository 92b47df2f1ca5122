/*
 * Lets the user add launcher shortcuts for two dictation entries, and shows a permission guide on
 * some devices. A tap stores the shortcut's title, icon, type and success message in fields, then
 * asks PermissionGen for the launcher install and uninstall shortcut permissions. The success
 * callback reads those fields back and submits a background check. That check finds the launcher's
 * favorites content provider and queries it for a row with the same title. It then either reports
 * that the shortcut exists, or adds it through ShortcutHelper and shows a toast or a guide dialog.
 */
package com.evrovan.dictation.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.util.shortcut.ShortcutHelper;
import com.evrovan.dictation.widget.ConfirmDialog;
import com.evrovan.dictation.widget.DictationSelectItemView;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class ShortcutSettingActivity extends SledogBaseActivity {

    private DictationSelectItemView xiezuoItem;
    private DictationSelectItemView caifangItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_shortcut);
        xiezuoItem = (DictationSelectItemView) findViewById(R.id.shortcut_xiezuo);
        caifangItem = (DictationSelectItemView) findViewById(R.id.shortcut_caifang);

        // Check marks are hidden on both rows, since a click here only starts a shortcut request.
        xiezuoItem.hideCheckMark();
        caifangItem.hideCheckMark();
        xiezuoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.dictation_type_xiezuo);
                // The third argument is passed on unchanged as the shortcut type to
                // ShortcutHelper.addShortcut; this row uses 0 and the other row uses 2.
                requestShortcutPermission(title, R.drawable.ic_launcher_xiezuo, 0,
                        R.string.set_launcher_shortcut_xiezuo_suc);
                LogHelper.log("42KJFSJS");
            }
        });
        caifangItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.dictation_type_caifang);
                requestShortcutPermission(title, R.drawable.ic_launcher_caifang, 2,
                        R.string.set_launcher_shortcut_caifang_suc);
                LogHelper.log("42KJFSFT");
            }
        });
    }

    // 部分 ROM 需要用户手动授权，弹窗说明授权路径；其他情况直接提示成功
    private void showPermissionGuide(int successMsg) {
        // brand holds the guide text. It stays null when the manufacturer string does not match
        // and neither system property is set, and any exception forces it back to null, so the
        // plain success toast is shown.
        String brand = null;
        try {
            if (TextUtils.equals(android.os.Build.MANUFACTURER, "Xiaomi")) {
                brand = "请前往“安全中心”->“授权管理”->“应用权限管理”处，允许示例应用创建桌面快捷方式。";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
                brand = "请前往“手机管家”->“权限管理”->“应用”->“分身大师”处，允许示例应用创建桌面快捷方式。";
            } else if (!TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"))) {
                brand = "请前往“i管家”->“软件管理”->“桌面快捷方式管理”->“分身大师”处，允许示例应用创建桌面快捷方式。";
            }
        } catch (Exception e) {
            e.printStackTrace();
            brand = null;
        }
        if (TextUtils.isEmpty(brand)) {
            ToastHelper.showToast(successMsg);
        } else {
            // ConfirmDialog is built with xiezuoItem whichever row was tapped. Both listener
            // methods are empty, so closing the dialog does nothing else, and in this branch the
            // success message is not shown.
            new ConfirmDialog(xiezuoItem).show("授权提示", brand, "我知道了", "", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(View v) {
                }

                @Override
                public void onCancel(View v) {
                }
            });
        }


    }

    /**
     * Reads a system property by running the getprop command and returning the first line it
     * prints. The result is null if the command cannot be started or read, or prints nothing; an
     * empty line comes back as an empty string, and callers treat both alike through
     * TextUtils.isEmpty. Once the process has started, the finally block closes the reader and the
     * process's error and output streams, then destroys the process.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                try {
                    p.getErrorStream().close();
                    p.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                p.destroy();
            }
        }
        return line;
    }

    /**
     * These fields hold the pending shortcut request. requestShortcutPermission writes them and
     * the argument-less success callback reads them, so a second tap before the permission result
     * overwrites the first request.
     */
    private int iconRes;
    private String shortcutTitle;
    private int shortcutType;
    private int successMsgRes;

    private void requestShortcutPermission(String title, int iconRes, int shortcutType, int successMsgRes) {
        this.shortcutTitle = title;
        this.iconRes = iconRes;
        this.shortcutType = shortcutType;
        this.successMsgRes = successMsgRes;


        // Request code 100 ties this call to the @PermissionSuccess and @PermissionFail methods
        // below, which PermissionGen picks by that code.
        PermissionGen.needPermission(this, 100, new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT",
                "com.android.launcher.permission.UNINSTALL_SHORTCUT"});

    }

    @PermissionSuccess(requestCode = 100)
    public void onRequirePermissionSuccess() {
        createShortcut(shortcutTitle, iconRes, shortcutType, successMsgRes);
    }

    @PermissionFail(requestCode = 100)
    public void onRequirePermissionFail() {
        ToastHelper.showToast(R.string.permission_fail_shortcut);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionGen so it can call the annotated callbacks for
        // request code 100.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The latest existence check; each createShortcut call replaces it and cancelShortcutTask
     * clears it.
     */
    private AsyncTask2<?> shortcutTask;

    private void cancelShortcutTask() {
        if (shortcutTask != null) {
            shortcutTask.cancel(true);
            shortcutTask = null;
        }
    }

    /**
     * Wraps the existence query in an AsyncTask2 and submits it to the TaskScheduler component. In
     * handleResult a cancelled task does nothing and a true result shows the already-exists toast.
     * A false or null result adds the shortcut, then shows the success toast or the permission
     * guide.
     */
    private void createShortcut(final String title, final int iconRes, final int shortcutType, final int successMsgRes) {
        // Cancels any earlier check before the field is replaced, so only the newest task stays
        // referenced.
        cancelShortcutTask();
        shortcutTask = new AsyncTask2<Boolean>() {
            @Override
            protected Boolean compute() {
                return checkExist();
            }

            @Override
            protected void onResult(Boolean result, Throwable error, boolean cancelled) {
                handleResult(result, error, cancelled);
            }

            protected Boolean checkExist() {
                return isShortcutExist(ShortcutSettingActivity.this, title);
            }

            protected void handleResult(Boolean result, Throwable error, boolean cancelled) {
                if (cancelled) {
                    return;
                }

                if (result != null && result) {
                    ToastHelper.showToast(R.string.set_launcher_shortcut_exist);
                } else {
                    ShortcutHelper.addShortcut(ShortcutSettingActivity.this, title, iconRes, shortcutType);
                    showPermissionGuide(successMsgRes);
                }
            }
        };
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(shortcutTask);
    }

    @Override
    protected void onDestroy() {
        // Exceptions from cancelling are swallowed so that super.onDestroy still runs.
        try {
            cancelShortcutTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * The favorites content URI is looked up on the first check and reused by later ones.
     */
    private String favoritesUri;

    /**
     * Returns true only when the launcher's favorites table holds at least one row whose title
     * equals the given title exactly. A null context, an empty title, an empty URI or any query
     * exception gives false. Only the row count matters; the requested columns are never read.
     */
    public boolean isShortcutExist(Context context, String title) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(title))
            return false;
        if (TextUtils.isEmpty(favoritesUri))
            favoritesUri = getFavoritesUri(context);
        ContentResolver cr = context.getContentResolver();
        if (!TextUtils.isEmpty(favoritesUri)) {
            try {
                Cursor c = cr.query(Uri.parse(favoritesUri), new String[]{"title",
                        "iconResource"}, "title=?", new String[]{title}, null);
                if (c != null && c.getCount() > 0) {
                    result = true;
                } else {
                    result = false;
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                Log.e("isShortCutExist", e.getMessage());
            }
        }
        return result;
    }


    /**
     * Returns the package of the activity that resolves the HOME intent. It returns an empty
     * string when nothing resolves, or when the match is the framework package android rather than
     * a launcher app.
     */
    public static String getDefaultLauncherPackage(Context ctx) {
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(localIntent,
                0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        } else if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        } else {
            return resolveInfo.activityInfo.packageName;
        }
    }

    public static String getLauncherAuthority(Context context) {
        return findLauncherAuthority(context,
                "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * Scans the providers of installed packages and returns the first authority, in the order the
     * package manager lists them, whose read or write permission equals permission and which
     * contains .launcher.settings. It returns an empty string for an empty permission, no match or
     * any exception.
     */
    public static String findLauncherAuthority(Context context, String permission) {
        String result = "";
        if (TextUtils.isEmpty(permission))
            return result;

        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pkgList = pm.getInstalledPackages(8);
            if (pkgList == null) {
                return result;
            }
            for (PackageInfo pi : pkgList) {
                ProviderInfo[] providers = pi.providers;
                if (providers != null) {
                    for (ProviderInfo pvi : providers) {
                        if (permission.equals(pvi.readPermission)
                                || permission.equals(pvi.writePermission)) {
                            if (!TextUtils.isEmpty(pvi.authority)
                                    && pvi.authority.contains(".launcher.settings")) {
                                return pvi.authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getFavoritesUri(Context context) {
        String authority = getLauncherAuthority(context);
        if (authority == null || authority.trim().equals(""))
            authority = findLauncherAuthority(context, getDefaultLauncherPackage(context)
                    + ".permission.READ_SETTINGS");
        if (TextUtils.isEmpty(authority)) {
            if (Build.VERSION.SDK_INT < 8) { // API 7 及以下
                authority = "com.android.launcher.settings";
            } else if (Build.VERSION.SDK_INT < 19) { // API 19 以下
                authority = "com.android.launcher2.settings";
            } else { // API 19 及以上
                authority = "com.android.launcher3.settings";
            }
        }
        final String BASE_URI = "content://%s/favorites?notify=true";
        return String.format(BASE_URI, authority);

    }

}
