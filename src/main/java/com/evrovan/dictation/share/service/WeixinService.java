/*
 * Shares web pages or plain text to WeChat chats or Moments through the WeChat SDK. getInstance
 * keeps one object, and init creates and registers a new API handle whenever a new Context
 * arrives. Each share method first runs checkEnvironment, which reports a failure to the listener
 * and returns false. It then builds the message in an AsyncTask's doInBackground, where the
 * web-page variant may fetch a thumbnail through getImageBitmap and its disk cache. onPostExecute
 * then sends the request on the UI thread, choosing the chat or Moments scene from the flag.
 */
package com.evrovan.dictation.share.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrovan.dictation.R;
import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.util.ResourceUtil;
import com.evrovan.framework.crypto.Md5Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeixinService {

    /**
     * 终端Id
     */
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * 支持朋友圈的版本
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private static WeixinService INST;
    private IWXAPI wxAPI;
    private Context currentContext;

    /**
     * Contexts are compared by reference, so a different Context object reruns init and replaces
     * the API handle, while the same object reuses it.
     */
    public synchronized static WeixinService getInstance(Context context) {
        if (INST == null) {
            INST = new WeixinService();
        }
        if (context != INST.currentContext) {
            INST.currentContext = context;
            INST.init();
        }
        return INST;
    }

    public WeixinService() {
    }

    /**
     * This relies on currentContext already being set, which getInstance does before calling it.
     */
    public void init() {
        wxAPI = WXAPIFactory.createWXAPI(currentContext, APP_ID);
        wxAPI.registerApp(APP_ID);
    }

    public IWXAPI getWeixinAPI() {
        return wxAPI;
    }

    /**
     * 检测应用是否安装
     *
     * @return true - 安装;false - 未安装
     */
    public boolean isWeixinAppInstalled() {
        return wxAPI.isWXAppInstalled();
    }

    /**
     * 检测是否满足分享条件：是否装了微信、是否支持朋友圈
     *
     * @param isTimeLine
     * @param listener
     * @return true - 满足;false - 不满足
     */
    public boolean checkEnvironment(boolean isTimeLine, OnShareCompleteListener listener) {
        // This returns true only when WeChat is installed and either the target is not Moments or
        // the client is new enough for Moments. On failure the listener gets exactly one Error
        // message. For example, if WeChat is installed, isTimeLine is true and the supported API
        // level is below the threshold, the listener gets the low-version message and the method
        // returns false.
        boolean isChecked = false;
        if (isWeixinAppInstalled()) {
            // 判断是否支持朋友圈
            if (!(isTimeLine && !isWeixinFriendCircleSupported())) {
                isChecked = true;
            } else {
                if (listener != null) {
                    listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error,
                            ResourceUtil.getString(R.string.share_err_lowversion_weixin_friendcircle));
                }
            }
        } else {
            if (listener != null) {
                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error,
                        ResourceUtil.getString(R.string.share_err_un_install_weixin));
            }
        }
        return isChecked;
    }

    /**
     * 以网页的方式分享（带图）
     *
     * @param webUrl
     * @param title
     * @param descStr
     * @param imgUrl
     * @param isToTimeline
     * @param listener
     */
    public void shareWebpageNetImage(final String webUrl, final String title, final String descStr,
                                     final String imgUrl, final boolean isToTimeline,
                                     final OnShareCompleteListener listener) {
        // The listener has already been told why, so the method just returns.
        if (!checkEnvironment(isToTimeline, listener)) {
            return;
        }

        // The message is built off the UI thread because it may download an image, and the request
        // is sent from onPostExecute on the UI thread.
        new AsyncTask<Void, Void, WXMediaMessage>() {

            @Override
            protected WXMediaMessage doInBackground(Void... arg0) {
                WXMediaMessage msg = null;
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webUrl;

                    msg = new WXMediaMessage(webpage);
                    msg.mediaObject = webpage;
                    msg.title = title;
                    msg.description = descStr;
                    // The thumbnail is optional: if the download or decode gives no bitmap, the
                    // page is still shared without one.
                    if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
                        Bitmap img = getImageBitmap(imgUrl);
                        if (img != null) {
                            msg.setThumbImage(img);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = null;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(WXMediaMessage msg) {
                // msg is null only when an exception was thrown while it was being built, and that
                // case is reported as a data error.
                if (msg == null) {
                    if (listener != null) {
                        listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error,
                                ResourceUtil.getString(R.string.share_err_data));
                    }
                    return;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // For example, at clock value 1500 the transaction becomes "webpage1500".
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = isToTimeline ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;

                // If no API handle exists, the listener gets Error with an empty message.
                if (wxAPI != null) {
                    wxAPI.sendReq(req);
                } else if (listener != null) {
                    listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
                }
            }
        }.execute();
    }

    /**
     * 以文本的方式分享
     *
     * @param webUrl
     * @param title
     * @param descStr
     * @param imgUrl
     * @param isToTimeline
     * @param listener
     */
    public void shareWebpage(final String webUrl, final String title, final String descStr,
                             final String imgUrl, final boolean isToTimeline, final OnShareCompleteListener listener) {
        if (!checkEnvironment(isToTimeline, listener)) {
            return;
        }

        new AsyncTask<Void, Void, WXMediaMessage>() {

            @Override
            protected WXMediaMessage doInBackground(Void... arg0) {
                WXMediaMessage msg = null;
                try {
                    WXTextObject webpage = new WXTextObject();
                    // The text body and the description both come from descStr.
                    webpage.text = descStr;

                    msg = new WXMediaMessage(webpage);
                    msg.mediaObject = webpage;
                    msg.description = descStr;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = null;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(WXMediaMessage msg) {
                if (msg == null) {
                    if (listener != null) {
                        listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error,
                                ResourceUtil.getString(R.string.share_err_data));
                    }
                    return;
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // This call yields a transaction of the form "text" followed by the milliseconds.
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = isToTimeline ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;

                if (wxAPI != null) {
                    wxAPI.sendReq(req);
                } else if (listener != null) {
                    listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
                }
            }

        }.execute();
    }


    /**
     * 判断微信朋友圈是否支持
     *
     * @return
     */
    private boolean isWeixinFriendCircleSupported() {
        // This compares the API level reported by the installed client against the fixed
        // threshold.
        return wxAPI.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * A null type yields the bare millisecond value, and otherwise the type is prefixed, so "text"
     * at clock value 1500 gives "text1500".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System
                .currentTimeMillis());
    }

    private File getImageCacheDir() {
        //分享缓存地址
        String cacheImageDir = DefaultSys.getCurrent().getDataRootDirectory() + "/SogouDictation/cache/";
        File cache = new File(cacheImageDir);
        if (!cache.exists()) {
            // mkdir creates only the last directory level, so it relies on the data root already
            // existing.
            cache.mkdir();
        }
        return cache;
    }

    private Bitmap getImageBitmap(String imgUrl) {
        File cache = getImageCacheDir();
        // 以url的md5值作为路径搜索文件
        String name = Md5Utils.hashBytes(imgUrl.getBytes()) + imgUrl.substring(imgUrl.lastIndexOf("."));
        File file = new File(cache, name);

        Bitmap imgBitmap = null;
        // On a cache hit the network is skipped entirely, and decodeFile returns null for
        // unreadable data.
        if (file.exists()) {
            imgBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            try {
                URL url = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                // Connect and read each time out after 5 seconds, and only a 200 response is read;
                // any other code returns null and caches nothing.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();

                    // 先完整读入，解码和写缓存共用同一份数据
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    try {
                        while ((len = is.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    byte[] data = bos.toByteArray();

                    // Decoding comes before the cache write, so a failed write is only logged and
                    // the bitmap is still returned.
                    imgBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                } finally {
                    // The connection is closed whatever the response code or failure.
                    conn.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imgBitmap;
    }
}
