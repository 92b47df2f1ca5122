/*
 * A recording settings screen with three switches seeded from AppSettings. The
 * background-recording and no-translation switches save and log their new value at once. Turning
 * no-disturb on asks for three phone permissions and saves nothing yet. The request code 101
 * callbacks then either save true, or reset the switch, save false and show a toast. Turning it
 * off saves false straight away.
 */
package com.evrovan.dictation.setting;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.evrovan.dictation.R;
import com.evrovan.dictation.history.navigation.NavigationSwitch;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.SledogBaseActivity;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class RecordSettingActivity extends SledogBaseActivity {

    private NavigationSwitch recordBackTaskSwitch;
    private NavigationSwitch noDisturbSwitch;
    private NavigationSwitch noTransSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.record_settings_layout);

        recordBackTaskSwitch = (NavigationSwitch) findViewById(R.id.record_back_task_switch);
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
                    // Unlike switching off, nothing is stored here. The switch shows on while the
                    // prompt is up, and only the permission result decides what is saved.
                    requestCallPermission();
                } else {
                    AppSettings.setRecordNoDisturbSwitch(false);
                    LogHelper.log("38FDRGB");
                }
            }
        });

        noTransSwitch = (NavigationSwitch) findViewById(R.id.record_no_trans_switch);
        noTransSwitch.setSwitchValue(AppSettings.isRecordNoTranslateSwitch());
        noTransSwitch.setOnSwitchListener(new NavigationSwitch.SwitchListener() {
            @Override
            public void onSwitchChanged(boolean value) {
                AppSettings.setRecordNoTranslateSwitch(value);
                LogHelper.log(value ? "39CLY" : "39CLYGB");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionGen calls the request code 101 methods below with the answer.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void requestCallPermission() {
        // Request code 101 must match the annotations on the two callbacks below; a different code
        // would leave both callbacks unmatched.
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
        // On denial the switch is turned back off and false is saved, undoing the on state the
        // user just set.
        setNoDisturb(false);
        ToastHelper.showToast("录音防打扰需要监听电话权限，请开启权限后重试");
    }

    public void setNoDisturb(boolean open) {
        // Guards against a callback that arrives before onCreate has assigned the switch. In that
        // case nothing is saved or logged.
        if (noDisturbSwitch != null) {
            noDisturbSwitch.setSwitchValue(open);
            AppSettings.setRecordNoDisturbSwitch(open);
            // A denied request logs the same code as switching off by hand, since the code follows
            // the final value.
            LogHelper.log(open ? "38FDR" : "38FDRGB");
        }
    }
}
