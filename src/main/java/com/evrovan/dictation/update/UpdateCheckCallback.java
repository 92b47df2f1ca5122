/*
 * Receives an update check's status code and its parsed version info, which may be null.
 */
package com.evrovan.dictation.update;

import com.evrovan.dictation.update.entity.UpdateVersionInfo;

public interface UpdateCheckCallback {
    void onCheckResult(int status, UpdateVersionInfo versionInfo);
}
