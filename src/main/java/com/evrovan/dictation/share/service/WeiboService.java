/*
 * Shares a text summary and an optional local image to the Weibo client through the Weibo share
 * SDK. getInstance keeps one shared object and rebuilds its SDK API handle whenever it is given a
 * different Context from the last call. isSinaAppInstalled and shareToSina read that handle
 * through the static instance, so getInstance has to be called before either of them. shareToSina
 * builds a multi-message and hands it to the client from an Activity; if the client is missing it
 * reports an error to the listener instead.
 */
package com.evrovan.dictation.share.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.framework.util.ResourceUtil;

public class WeiboService {

    private Context context;
    private static WeiboService instance;

    /**
     * 微博客户端 API 接口。
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * 微博开放平台上申请的 APP_KEY。
     */
    public static String APP_KEY = "YOUR_WEIBO_APP_KEY";


    /**
     * Contexts are compared by reference, so any different Context object recreates the API
     * handle, while passing the same object again reuses the existing one.
     */
    public synchronized static WeiboService getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboService();
        }
        if (context != instance.context) {
            instance.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, APP_KEY);
            instance.context = context;
        }
        return instance;

    }

    /**
     * 检测应用是否安装
     *
     * @return true - 安装;false - 未安装
     */
    public boolean isSinaAppInstalled() {
        return instance.mWeiboShareAPI.isWeiboAppInstalled();
    }


    public void shareToSina(Activity ac, SharableData data, OnShareCompleteListener listener) {
        // When the client is not installed nothing is sent, and a non-null listener receives Error
        // with the localized not-installed message.
        if (isSinaAppInstalled()) {
            String summary = data.getSummary();
            Bitmap bitmap = data.getLocalImage();
            // 注册到新浪
            instance.mWeiboShareAPI.registerApp();
            // 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // The text object is always attached, even when the summary is null, while the image
            // is attached only when getLocalImage returned a bitmap.
            weiboMessage.textObject = getTextObj(summary);
            if (bitmap != null) {
                weiboMessage.imageObject = getImageObj(bitmap);
            }

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(ac, request);
        } else {
            if (listener != null) {
                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error,
                        ResourceUtil.getString(R.string.share_err_un_install_weibo));
            }
        }

    }



    private TextObject getTextObj(String title) {
        TextObject textObject = new TextObject();
        textObject.text = title;
        return textObject;
    }

    private ImageObject getImageObj(Bitmap img) {
        ImageObject imageObj = new ImageObject();
        if (img != null) {
            // 设置图片。
            imageObj.setImageObject(img);
        }
        return imageObj;
    }
}
