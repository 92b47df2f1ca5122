/*
 * A settings screen where each switch starts from its AppSettings value and, when toggled, writes
 * the new value back and logs an event. Two rows open the sync and shortcut screens. The
 * no-disturb switch is the exception: turning it on first resets it to off and asks for three
 * phone permissions. Only the permission callbacks for request code 101 then turn it on and save
 * true. A denial saves false and shows a toast.
 */
package com.evrovan.dictation.setting;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.evrovan.dictation.R;
import com.evrovan.dictation.history.navigation.NavigationItem;
import com.evrovan.dictation.history.navigation.NavigationSwitch;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.SledogBaseActivity;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class GeneralSettingActivity extends SledogBaseActivity {

    private NavigationSwitch recordBackTaskSwitch;
    private NavigationSwitch noDisturbSwitch;
    private NavigationSwitch noTransSwitch;
    private NavigationSwitch autoDownloadSwitch;
    private NavigationSwitch playBackgroundSwitch;
    private NavigationItem syncWifiItem;
    private NavigationItem desktopShortcutItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.general_settings_layout);

        recordBackTaskSwitch = (NavigationSwitch) findViewById(R.id.record_back_task_switch);
        // Each switch is seeded from the stored value before its listener is set.
        recordBackTaskSwitch.setSwitchValue(AppSettings.isRecordBackgroundSwitch());
        recordBackTaskSwitch.setOnSwitchListener(new NavigationSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean value) {
                AppSettings.setRecordBackgroundSwitch(value);
                LogHelper.log(value ? "37HTLY" : "37HTLYGB");
            }
        });

        noDisturbSwitch = (NavigationSwitch) findViewById(R.id.record_no_disturb_switch);
        noDisturbSwitch.setSwitchValue(AppSettings.isRecordNoDisturbSwitch());
        noDisturbSwitch.setOnSwitchListener(new NavigationSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean value) {
                if (value) {
                    // Puts the switch back to off while the permission prompt is open, so it shows
                    // on only after setNoDisturb(true) runs on success.
                    noDisturbSwitch.setSwitchValue(false);
                    requestCallPermission();
                } else {
                    // Turning it off needs no permission and is saved at once.
                    AppSettings.setRecordNoDisturbSwitch(false);
                    LogHelper.log("38FDRGB");
                }
            }
        });

        noTransSwitch = (NavigationSwitch) findViewById(R.id.record_no_trans_switch);
        noTransSwitch.setSwitchValue(AppSettings.isRecordNoTranslateSwitch());
        noTransSwitch.hideUnderline();
        noTransSwitch.setOnSwitchListener(new NavigationSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean value) {
                AppSettings.setRecordNoTranslateSwitch(value);
                LogHelper.log(value ? "39CLY" : "39CLYGB");
            }
        });

        autoDownloadSwitch = (NavigationSwitch) findViewById(R.id.auto_download_switch);
        autoDownloadSwitch.setSwitchValue(AppSettings.isUpdateAutoDownloadApk());
        autoDownloadSwitch.setOnSwitchListener(new NavigationSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean value) {
                AppSettings.setUpdateAutoDownloadApk(value);
                LogHelper.log(value ? "44ZDXZ" : "44ZDXZGB");
            }
        });

        playBackgroundSwitch = (NavigationSwitch) findViewById(R.id.play_background_switch);
        playBackgroundSwitch.setSwitchValue(AppSettings.isPlayBackgroundSwitch());
        playBackgroundSwitch.setOnSwitchListener(new NavigationSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean value) {
                AppSettings.setPlayBackgroundSwitch(value);
                LogHelper.log(value ? "41HTBF" : "41HTBFGB");
            }
        });

        syncWifiItem = (NavigationItem) findViewById(R.id.sync_wifi_only_switch);
        syncWifiItem.showArrow();
        syncWifiItem.removeUnderlineMargins();
        syncWifiItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen that chooses between syncing on Wi-Fi only and on any network.
                startActivity(new Intent(GeneralSettingActivity.this, AudioUploadSettingActivity.class));
            }
        });

        desktopShortcutItem = (NavigationItem) findViewById(R.id.desktop_shortcut);
        desktopShortcutItem.showArrow();
        desktopShortcutItem.removeUnderlineMargins();
        desktopShortcutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GeneralSettingActivity.this, ShortcutSettingActivity.class));
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the answer to PermissionGen, which dispatches it to the annotated success or fail
        // method for request code 101.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void requestCallPermission() {
        // Request code 101 ties this call to the two annotated callbacks below. All three phone
        // permissions are requested together.
        PermissionGen.needPermission(this, 101, new String[] {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS
        });
    }

    @PermissionSuccess(requestCode = 101)
    public void onRequireRecordNoDisturbPermissionSuccess() {
        setNoDisturb(true);
    }

    @PermissionFail(requestCode = 101)
    public void onRequireRecordNoDisturbPermissionFail() {
        // A denial leaves the switch off and stores false, even if on had been saved before.
        setNoDisturb(false);
        ToastHelper.showToast(R.string.permission_fail_phone);
    }

    public void setNoDisturb(boolean open) {
        // The null check covers a callback that arrives before onCreate has found the switch. In
        // that case nothing is saved or logged.
        if (noDisturbSwitch != null) {
            noDisturbSwitch.setSwitchValue(open);
            AppSettings.setRecordNoDisturbSwitch(open);
            // The log code follows the final value, so a denied request logs the same event as
            // switching off by hand.
            LogHelper.log(open ? "38FDR" : "38FDRGB");
        }
    }
}
