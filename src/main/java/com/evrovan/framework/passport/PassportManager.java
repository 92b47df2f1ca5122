/*
 * Gives the app one entry point for sign-in state and for sharing to QQ, Weibo and WeChat. Sign-in
 * calls and account queries go to the IPassportService looked up from DefaultSys on each call, so
 * they follow whichever system context is current. Each share builds its platform's request from
 * the caller's text, image path, bitmap or page address, hands it to that platform's SDK and
 * reports through a ResultCallback. QQ reports through its listener, while Weibo and WeChat count
 * as succeeded once their SDK accepts the request. SDK handles are made anew per call, and the
 * class holds no state besides its singleton.
 */
package com.evrovan.framework.passport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.evrovan.framework.passport.account.LoginCallback;
import com.evrovan.framework.passport.account.OnLoginListener;
import com.evrovan.framework.passport.callback.ResultCallback;
import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.util.AppUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 登录状态与帐号信息；登录部分交给DefaultSys中的IPassportService。分享到QQ、微博、微信：交给各自的SDK
 */
public class PassportManager {

    /**
     * Identifiers that each SDK is created or registered with; QQ_PACKAGE is only used to tell
     * whether QQ is installed.
     */
    private static final String QQ_APP_ID = "YOUR_QQ_APP_KEY";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** QQ share kinds: a link with its title, summary and image; an image alone. */
    private static final int QQ_SHARE_LINK = 1, QQ_SHARE_IMAGE = 5;

    /**
     * Eagerly created; it has no instance fields, so every caller shares the same stateless
     * object.
     */
    private static final PassportManager instance = new PassportManager();

    public static PassportManager getInstance() {
        return instance;
    }

    /**
     * Not cached, so a login or query always reaches the service of the DefaultSys current at the
     * time of the call.
     */
    private IPassportService getPassport() {
        return DefaultSys.getCurrent().getService(IPassportService.class);
    }

    /**
     * Adapts the service's OnLoginListener to the caller's LoginCallback: onSuccess maps across
     * and onFailed's message becomes onFail's error. The callback is called without a null check,
     * so it must not be null.
     */
    public void login(Activity activity, final LoginCallback callback) {
        getPassport().login(activity, new OnLoginListener() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                callback.onFail(message);
            }
        });
    }

    public void logout() {
        getPassport().logout();
    }

    public boolean isLoggedIn() {
        return getPassport().isHasLogin();
    }

    public String getUserId() {
        return getPassport().getUserId();
    }

    public String getUniqname() {
        return getPassport().getUserName();
    }

    public String getSgid() {
        return getPassport().getSogouId();
    }

    public String getAvatarUrl() {
        return getPassport().getAvatarUrl();
    }

    /**
     * QQ is checked by its package name, while Weibo and WeChat are asked through their own SDK
     * handles.
     */
    public boolean isQqInstalled() {
        return AppUtils.isAppInstalled(getContext(), QQ_PACKAGE);
    }

    public boolean isWeiboInstalled() {
        return getWeibo(getContext()).isWeiboAppInstalled();
    }

    public boolean isWeChatInstalled() {
        return getWeChat().isWXAppInstalled();
    }

    /**
     * A link share: QQ_SHARE_LINK with title, summary, target address and an image path or
     * address, under the bundle keys passed to QQShare.
     */
    public void shareQqImageText(Activity activity, String title, String summary, String url, String imagePath,
                                 ResultCallback callback) {
        Bundle params = new Bundle();
        params.putInt("req_type", QQ_SHARE_LINK);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imagePath);
        shareToQq(activity, params, callback);
    }

    /**
     * An image-only share carries just the kind and the image; shareToQq adds appName for both
     * kinds.
     */
    public void shareQqImage(Activity activity, String imagePath, ResultCallback callback) {
        Bundle params = new Bundle();
        params.putInt("req_type", QQ_SHARE_IMAGE);
        params.putString("imageUrl", imagePath);
        shareToQq(activity, params, callback);
    }

    /**
     * QQ reports back to the listener; a cancelled share is a failure without a message.
     */
    private void shareToQq(Activity activity, Bundle params, final ResultCallback callback) {
        // The app's visible label, read through the package manager, is sent as appName with every
        // QQ share.
        params.putString("appName", getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString());
        // A new QQShare per call, with the token of a fresh QQAuth for QQ_APP_ID on the
        // application context.
        QQShare share = new QQShare(getContext(), QQAuth.createInstance(QQ_APP_ID, getContext()).getQQToken());
        share.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                callback.onSuccess();
            }

            @Override
            public void onError(UiError error) {
                // The UiError's own message text becomes the failure message.
                callback.onFail(error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onFail("");
            }
        });
    }

    public void shareWeiboText(Activity activity, String text, ResultCallback callback) {
        shareToWeibo(activity, text, null, callback);
    }

    public void shareWeiboImage(Activity activity, String imagePath, ResultCallback callback) {
        // The file is decoded to a bitmap here; when decodeFile cannot read the path it yields
        // null, and shareToWeibo then leaves the image out.
        shareToWeibo(activity, null, BitmapFactory.decodeFile(imagePath), callback);
    }

    /**
     * A post of the description and the page's address, with the thumbnail.
     */
    public void shareWeiboWebpage(Activity activity, String title, String desc, String url, Bitmap thumb,
                                  ResultCallback callback) {
        // The title is not sent; the text is the description, a space and the address, e.g. "Hi"
        // and "page" give "Hi page".
        shareToWeibo(activity, desc + " " + url, thumb, callback);
    }

    /**
     * Weibo's answer comes back to a screen of the app, none of which takes it: a post that Weibo
     * took counts as shared.
     */
    private void shareToWeibo(Activity activity, String text, Bitmap image, ResultCallback callback) {
        // Unlike the install check, the API is created from the activity, and it is registered
        // before every send.
        IWeiboShareAPI weibo = getWeibo(activity);
        weibo.registerApp();
        WeiboMultiMessage message = new WeiboMultiMessage();
        // Only the parts given are attached, so a text share has no image object and an image
        // share no text object.
        if (text != null) {
            message.textObject = new TextObject();
            message.textObject.text = text;
        }
        if (image != null) {
            message.imageObject = new ImageObject();
            message.imageObject.setImageObject(image);
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds, so requests made in different
        // milliseconds get different ids.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // sendRequest's boolean decides the callback at once; a refused request reports onFail
        // with a null message.
        if (weibo.sendRequest(activity, request)) {
            callback.onSuccess();
        } else {
            callback.onFail(null);
        }
    }

    public void shareWeChatText(Activity activity, String title, String text, boolean toTimeline,
                                ResultCallback callback) {
        // The same text is both the object's content and the message description.
        WXTextObject object = new WXTextObject();
        object.text = text;
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = text;
        shareToWeChat("text", message, toTimeline, callback);
    }

    public void shareWeChatImage(Activity activity, String imagePath, boolean toTimeline, ResultCallback callback) {
        WXImageObject object = new WXImageObject();
        // The image is given by file path, not as bytes or a bitmap.
        object.imagePath = imagePath;
        shareToWeChat("img", new WXMediaMessage(object), toTimeline, callback);
    }

    public void shareWeChatWebpage(Activity activity, String title, String desc, String url, Bitmap thumb,
                                   boolean toTimeline, ResultCallback callback) {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = desc;
        // A null thumbnail leaves the message without one instead of calling setThumbImage.
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        shareToWeChat("webpage", message, toTimeline, callback);
    }

    /**
     * WeChat's answer comes back to a screen of the app, none of which takes it: a message that
     * WeChat took counts as shared.
     */
    private void shareToWeChat(String kind, WXMediaMessage message, boolean toTimeline, ResultCallback callback) {
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // The kind is prefixed to the time, e.g. "img" at time 42 gives "img42".
        request.transaction = kind + System.currentTimeMillis();
        request.message = message;
        // toTimeline sends to the timeline scene; otherwise the message goes to a chat session.
        request.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (getWeChat().sendReq(request)) {
            callback.onSuccess();
        } else {
            callback.onFail(null);
        }
    }

    /**
     * Every helper here uses the application context of the current DefaultSys, except Weibo
     * sharing, which passes the activity.
     */
    private static Context getContext() {
        return DefaultSys.getCurrent().getAppContext();
    }

    private static IWeiboShareAPI getWeibo(Context context) {
        return WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
    }

    private static IWXAPI getWeChat() {
        // Created and registered with WEIXIN_APP_ID on every call, so both the install check and
        // each send use a fresh handle.
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), WEIXIN_APP_ID);
        api.registerApp(WEIXIN_APP_ID);
        return api;
    }
}
