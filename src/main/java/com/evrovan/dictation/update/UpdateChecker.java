/*
 * Contract for running an asynchronous update check and reading back the stored install path and
 * the latest version info.
 */
package com.evrovan.dictation.update;

import com.evrovan.dictation.update.entity.UpdateVersionInfo;

public interface UpdateChecker {
    String getAutoInstallPath();
    UpdateVersionInfo getLatestUpdateInfo();
    void checkForUpdate(UpdateCheckCallback callback);
}
