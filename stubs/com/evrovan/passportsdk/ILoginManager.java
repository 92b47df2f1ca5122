/* Stand-in (stubs/) for the sign-in SDK (a sign-in service, not rebuilt): the members PassportService calls. */
package com.evrovan.passportsdk;

import android.app.Activity;

public interface ILoginManager {
    void login(Activity activity, String openid, IResponseUIListener listener, boolean isThirdParty);

    void logout();
}
