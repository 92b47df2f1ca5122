/* Stand-in (stubs/) for the sign-in SDK (a sign-in service, not rebuilt): the members PassportService calls. */
package com.evrovan.passportsdk;

import org.json.JSONObject;

public interface IResponseUIListener {
    void onSuccess(JSONObject result);

    void onFail(int code, String message);
}
