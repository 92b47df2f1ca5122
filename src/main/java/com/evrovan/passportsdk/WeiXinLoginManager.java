/*
 * Runs WeChat login and logout against a passport server and caches the result on the device.
 * login checks that WeChat is installed and new enough, then sends an authorization request
 * through the WeChat SDK. The answer arrives later through callback, which pulls the authorization
 * code out of the returned URL and exchanges it with the server in loginWithAuthCode. The listener
 * and third-party flag given to login are kept in fields for that later callback. A successful
 * exchange stores the session, sgid, openid and full user JSON; getUserInfo and getThirdPartOpenId
 * read them back, and logoutPassport removes them.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.HttpRequest;
import com.evrovan.passportsdk.prefs.LoginPrefs;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinLoginManager extends BaseLoginManager implements IOtherSettingManager {

    private static final String TAG = WeiXinLoginManager.class.getSimpleName();

    private Context appContext;
    private String appId = "";
    private String clientId;
    private String secretKey;
    private String instanceId;
    private IResponseUIListener responseListener;
    /**
     * Shared instance created by getInstance and cleared by destroy.
     */
    private static WeiXinLoginManager instance;
    /**
     * Set in login and read in callback, so a callback uses whatever flag the most recent login
     * passed.
     */
    private boolean isThirdParty;

    public IWXAPI iwxapi; //微信sdk 对象

    protected WeiXinLoginManager(Context context, String appID, String clientId, String secretKey) {
        super(clientId, secretKey, context);
        appContext = context.getApplicationContext();
        appId = appID;
        this.clientId = clientId;
        this.secretKey = secretKey;
        instanceId = MobileUtil.getInstanceId(appContext);
        iwxapi = WXAPIFactory.createWXAPI(appContext, appID, false);
        // Registers the app id with the WeChat SDK before any request is sent through iwxapi.
        iwxapi.registerApp(appID);
        Logger.d(TAG, "init >> appid:" + appID + " instanceId:" + instanceId);
    }

    @Override
    public void destroy() {
        // Also clears the static instance, so the next getInstance builds a new manager from its
        // own arguments; this object's iwxapi and appContext are null afterwards.
        appContext = null;
        responseListener = null;
        iwxapi = null;
        instance = null;

    }

    @Override
    public String getThirdPartOpenId() {
        // Returns an empty string instead of null when no openid is stored, e.g. before any login
        // or after logout.
        String openid = PreferenceUtil.getThirdPartOpenId(appContext);
        if (TextUtils.isEmpty(openid)) {
            openid = "";
        }
        return openid;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // Reads the raw JSON that loginWithAuthCode stored; the listener gets exactly one call,
        // either onFail or onSuccess, before this method returns.
        String userinfo = PreferenceUtil.getUserinfo(appContext);
        if (TextUtils.isEmpty(userinfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        } else {
            JSONObject returnObj = null;
            try {
                returnObj = new JSONObject(userinfo);
                listener.onSuccess(returnObj);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }

        }
    }

    @Override
    public boolean isInstalled(Activity activity) {
        return iwxapi.isWXAppInstalled();
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        // Returns true whenever WeChat is installed, except when its version name starts with two
        // numeric parts below 4.6. For example, 4.5.1 splits into 4, 5 and 1 and fails because the
        // minor part 5 is at most 5; 4.6 and 5.0 pass; 3.9 fails on the major part. A missing,
        // empty or non-numeric version, or a failed package lookup, still ends at true.
        boolean b = false;
        if (iwxapi.isWXAppInstalled()) {
            try {
                PackageInfo wxInfo = activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                if (wxInfo != null) {
                    String version = wxInfo.versionName;
                    if (!TextUtils.isEmpty(version)) {
                        String[] versions = version.split("\\.");
                        if (versions.length >= 2 && CommonUtil.isNumeric(versions[0]) && CommonUtil.isNumeric(versions[1])) {
                            // 只有4.6以上才有sso登录
                            if (Integer.valueOf(versions[0]) < 4) {
                                return false;
                            } else if (Integer.valueOf(versions[0]) == 4 && Integer.valueOf(versions[1]) <= 5) {
                                return false;
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            b = true;
        }
        return b;
    }

    @Override
    public void login(Activity activity, String openid, IResponseUIListener listener, boolean isThirdParty) {
        // The listener and flag are stored before the checks, so the install and version failures
        // below go to the new listener, and so does the later callback.
        responseListener = listener;
        this.isThirdParty = isThirdParty;
        if (!iwxapi.isWXAppInstalled()) {
            responseListener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "未安装微信");

        } else if (!isSupportSSOLogin(activity)) {
            responseListener.onFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO, "微信版本太低，不支持登陆");

        } else {
            Logger.d(TAG, "start login wx");
            // Provider type and app credentials are saved to LoginPrefs before the authorization
            // request is sent.
            new LoginPrefs(appContext).saveProviderType(1);
            new LoginPrefs(appContext).saveAppInfo(appId, clientId, secretKey);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";
            // extractAuthCode accepts a response only if its state parameter equals this value.
            req.state = "sogou_sdk";
            // sendReq only starts the request; the outcome arrives later through callback.
            iwxapi.sendReq(req);
        }
    }

    @Override
    public void logout() {
        logoutPassport();

    }


    /**
     * 向搜狗passport发送退出请求
     */
    private void logoutPassport() {
        Logger.d(TAG, "logout sg passport");

        // No response listener is given, so nothing reports whether the server accepted the
        // logout.
        HttpRequest request = new HttpRequest(appContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, 11,
                0, null);

        String sgid = PreferenceUtil.getSgid(appContext);

        // LinkedHashMap keeps insertion order, so the parameters reach CommonUtil.getParamsMD5 and
        // the request in the order client_id, instance_id, sgid.
        HashMap<String, String> map = new LinkedHashMap<String, String>();

        map.put("client_id", clientId);
        map.put("instance_id", instanceId);
        map.put("sgid", sgid);

        // The signature is computed over the three parameters and the secret key before code
        // itself is added to the map.
        String code = CommonUtil.getParamsMD5(map, secretKey);
        map.put("code", code);
        request.setParams(map);
        request.execute();

        // The local session and cached values are cleared right after execute is called, without
        // waiting for the server's answer.
        SessionManager.getInstance(appContext).clear();

        PreferenceUtil.removeThirdPartOpenId(appContext);
        PreferenceUtil.removeUserinfo(appContext);
        PreferenceUtil.removeSgid(appContext);
    }

    public void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {

    }

    public void setIResponseUIListener(IResponseUIListener listener) {
        // Only fills an empty slot: a listener already stored, such as the one given to login, is
        // kept.
        responseListener = responseListener == null ? listener : responseListener;
    }

    /**
     * 处理回调结果
     *
     * @param errCode
     * @param bundle
     */
    public void callback(int errCode, Bundle bundle) {
        // With no stored listener the result is dropped.
        if (responseListener != null) {

            // errCode is the WeChat response code: -4 denied, -3 send failure, -2 cancelled, 0
            // success; any other value is treated as a send failure.
            switch (errCode) {
                case -4:
                    responseListener.onFail(PassportConstant.ERR_CODE_AUTH_DENIED, "用户拒绝");
                    break;

                case -3:
                    responseListener.onFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED, "登陆请求失败");
                    break;

                case -2:
                    responseListener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "用户取消1");
                    break;

                case 0:
                    String authCode = extractAuthCode(bundle);
                    // When extractAuthCode returns an empty code it has already reported the
                    // failure to the listener, so no second call is made here.
                    if (!TextUtils.isEmpty(authCode)) {
                        loginWithAuthCode(authCode, isThirdParty, responseListener);
                    }
                    break;

                default:
                    responseListener.onFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED, "登陆请求失败");
                    break;
            }
        }
    }

    /**
     * 用授权码登陆搜狗passport
     *
     *
     * @param code
     */
    private void loginWithAuthCode(String code, boolean isThridParty, final IResponseUIListener listener) {
        Logger.d(TAG, "login sg passport, isThird>>" + isThridParty);

        HttpRequest request = new HttpRequest(appContext, PassportInternalConstant.PASSPORT_URL_AUTH_WEIXIN, 11,
                0, new IResponseUIListener() {

            @Override
            public void onFail(int code, String errMsg) {
                listener.onFail(code, errMsg);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                try {

                    SessionManager.getInstance(appContext).save(obj);
                    // 保存信息到本地
                    if (obj.has("sgid")) {
                        PreferenceUtil.setSgid(appContext, obj.getString("sgid"));
                    }

                    if (obj.has("openid")) {
                        PreferenceUtil.setThirdPartOpenId(appContext, obj.getString("openid"));
                    }

                    String userinfoStr = obj.toString();
                    // The full response is cached as the user info that getUserInfo later parses.
                    PreferenceUtil.setUserinfo(appContext, userinfoStr);

                    listener.onSuccess(obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        HashMap<String, String> map = new LinkedHashMap<String, String>();

        String instaceId = instanceId;
        String sgClientid = clientId;

        map.put("tcode", code);
        // appid_type is sent as 1, isthird as 1 or 0 from the flag, and third_appid as the WeChat
        // app id given to the constructor.
        map.put("appid_type", "1");
        map.put("client_id", sgClientid);
        map.put("instance_id", instaceId);
        map.put("isthird", isThridParty ? "1" : "0");
        map.put("third_appid", appId);

        request.setParams(map);
        request.execute();
    }

    /**
     * 从微信返回的数据中提取出授权码
     *
     * @param payload
     */
    private String extractAuthCode(Bundle payload) {
        String code = "";

        // The SDK's response URL is expected under this key; when it is absent, the failure is
        // reported as a WeChat version too old to return it.
        String raw = payload.getString("_wxapi_sendauth_resp_url");
        if (raw == null) {
            responseListener.onFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO, "微信版本太低，请升级");

        } else {
            // Takes the text after the first question mark. For example, scheme?code=abc&state=xyz
            // gives the query code=abc&state=xyz; a query with fewer than two ampersand-separated
            // items is rejected.
            String[] array = raw.split("\\?");
            if (array == null || array.length < 2) {
                responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误");
            } else {
                String query = array[1];
                String[] items = query.split("&");
                if (items == null || items.length < 2) {
                    responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误");
                } else {
                    JSONObject params = new JSONObject();
                    for (int i = 0; i < items.length; i++) {
                        String item = items[i];
                        // Items without exactly one equals sign, such as a=b=c or a bare flag, are
                        // skipped; a key repeated later overwrites the earlier value.
                        String[] values = item.split("=");

                        if (values.length == 2) {
                            try {
                                params.put(values[0], values[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (params.has("state")) {
                        try {
                            String state = params.getString("state");
                            // The state must match the one set in login; a mismatch or a missing
                            // state reports a failure and returns the empty code.
                            if (!"sogou_sdk".equals(state)) {
                                responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "state错误");
                                return code;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "state错误");
                        return code;
                    }

                    if (params.has("code")) {
                        try {
                            code = params.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        responseListener.onFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误");
                    }
                }
            }
        }
        // Returns the parsed code, or an empty string when any check above fails.
        return code;
    }

    /**
     * Synchronized lazy singleton: only the first call's arguments are used, and later calls get
     * that same instance until destroy clears it.
     */
    public static synchronized ILoginManager getInstance(Context context, String appID, String appKey, String clientId,
                                                         String secretKey) {
        if (instance == null) {
            instance = new WeiXinLoginManager(context, appID, clientId, secretKey);
        }

        return instance;
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.WECHAT;
    }

    @Override
    public void setWebLoginStatus(boolean status) {
       
    }
}
