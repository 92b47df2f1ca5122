/*
 * Starts QQ and QQ-space shares through the Tencent SDK from a single shared instance. getInstance
 * creates that instance and rebuilds the SDK objects whenever it receives a different context.
 * Share items then set the completion listener and call one share method, which checks its
 * preconditions, builds a parameter Bundle and posts the SDK call to the activity's UI thread. SDK
 * callbacks read the listener from the shared instance when they fire, so the listener set last
 * receives the result, mapped to OK, Cancel or Error.
 */
package com.evrovan.dictation.share.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.evrovan.dictation.R;
import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.util.ResourceUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class QQService {
    /** QQ key **/
    private static final String QQ_KEY = "YOUR_QQ_APP_KEY";

    /**
     * Created lazily in getInstance. Every SDK callback fetches the listener through this
     * reference rather than capturing it when the share starts.
     */
    private static QQService INST = null;
    private String qqKey;
    /**
     * The context the SDK objects were last built with. getInstance compares against it by
     * reference to decide whether to rebuild them.
     */
    Context context;

    /** 调用QQ的api **/
    private QQAuth mQQAuth;
    Tencent tencent;
    QQToken qqToken;
    QQShare mQQShare;
    
    /**
     * A single slot shared by every share call on the instance; it is read at callback time, not
     * at the start of a share.
     */
    OnShareCompleteListener onQQShareResponseListener;

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private QQService() {

    }

    /**
     * Synchronized so two first callers cannot create two instances. When the context differs from
     * the stored one, for example a non-null context on the first call, the key is stored and
     * QQAuth, Tencent, the token and QQShare are recreated in that order, since QQShare needs the
     * token taken from QQAuth. Passing the same context again reuses the existing objects.
     */
    public static synchronized QQService getInstance(final Context context) {
        if (INST == null) {
            INST = new QQService();
        }

        if (context != INST.context) {
            INST.context = context;
            final String _QQ_KEY = QQ_KEY;

            if (_QQ_KEY != null) {
                INST.qqKey = _QQ_KEY;
                INST.mQQAuth = QQAuth.createInstance(INST.qqKey, context);
                INST.tencent = Tencent.createInstance(INST.qqKey, context);
                INST.qqToken = INST.mQQAuth.getQQToken();
                INST.mQQShare = new QQShare(context, INST.qqToken);
            }
        }

        return INST;
    }

    /**
     * 判断手机是否安装某应用
     * 
     * @param context
     * @param packageName
     * @return
     */
    public boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without querying the package manager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        try {
            // The lookup succeeds only for a known package; GET_UNINSTALLED_PACKAGES also matches
            // apps that were removed but kept their data directory. A NameNotFoundException turns
            // into false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 分享到QQ空间, 需要打开客户端
     */
    public void shareToQzone(final Activity activity, String title, String summary, String targetUrl, String imgUrl) {
    	// The installation check uses the stored context and runs on the caller's thread. It
    	// reports Error with the not-installed message synchronously, before any Bundle is built,
    	// so the listener must already be set.
    	if (!checkApkExist(context, "com.tencent.mobileqq")) {
    		if (onQQShareResponseListener != null) {
                onQQShareResponseListener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, ResourceUtil.getString(R.string.share_err_un_install_qq));
            }
    		return;
    	}
    	
        final Bundle paramsQzone = new Bundle();
        ArrayList<String> imageUrl = new ArrayList<String>();
        final String qqLogoUrl = "http://pp.myapp.com/ma_icon/0/icon_109940_1451992492/96";
        imageUrl.add(qqLogoUrl);
        // req_type 0 with a one-element imageUrl list forms the QQ-space request; the list holds a
        // single fixed remote icon address.
        paramsQzone.putInt("req_type", 0);
        paramsQzone.putString("title", title);// 必填
        paramsQzone.putString("summary", summary);// 选填
        paramsQzone.putString("targetUrl", targetUrl);// 必填
        paramsQzone.putStringArrayList("imageUrl", imageUrl);// 选填
        // The SDK call is posted to the UI thread, so this method returns before the share begins
        // and results arrive later through the listener.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If getInstance never built a Tencent instance, the share reports Error with an
                // empty message.
                if (tencent == null) {
                    OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                    if (listener != null) {
                        listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
                    }
                    return;
                }

                tencent.shareToQzone(activity, paramsQzone, new IUiListener() {
                    @Override
                    public void onCancel() {
                        OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                        if (listener != null) {
                            listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Cancel, "");
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                        if (listener != null) {
                            listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.OK, "");
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        // In this method, only the error path forwards the SDK's errorMessage;
                        // cancel and completion send an empty string.
                        OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                        if (listener != null) {
                            listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, e.errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取图片缓存目录
     * 
     * @return
     */
    private File getImageCacheDir() {
        // Builds the directory under the system data root plus a fixed cache subpath. mkdir
        // creates only the last path segment, so the directory appears only if its parent already
        // exists.
        String mImageCacheDir = DefaultSys.getCurrent().getDataRootDirectory();
        mImageCacheDir += "/SogouDictation/cache/";
        File mImageCacheDirPath = new File(mImageCacheDir);
        if (!mImageCacheDirPath.exists()) {
            mImageCacheDirPath.mkdir();
        }
        return mImageCacheDirPath;
    }
    
    /**
     * 分享到QQ空间, 需要打开客户端
     * @param activity
     * @param title, 标题
     * @param summary, 摘要
     * @param targetUrl, 目标地址, 即实际的网址
     * @param bitmap, 图片用bitmap的形式传入
     */
    public void shareToQzoneFromLocal(final Activity activity, String title, String summary, final String targetUrl, Bitmap bitmap) {
    	File mImageCacheDirPath = getImageCacheDir();
        if (!mImageCacheDirPath.exists()) {
            mImageCacheDirPath.mkdir();
        }
        // The same file name is used on every call, so each share overwrites the previous image.
        File imagea = new File(mImageCacheDirPath, "sogou_qzone_share.png");
        // A failed write is reported to the listener as Error, and nothing is shared.
        saveBitmapToFile(bitmap, imagea.getAbsolutePath());
        if (!imagea.exists()) {
            if (onQQShareResponseListener != null) {
                onQQShareResponseListener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
            }
            return;
        }
        
        final Bundle paramsQzone = new Bundle();
        ArrayList<String> imageUrl = new ArrayList<String>();
        // The local absolute path of the written file takes the place that shareToQzone fills with
        // a remote address.
        imageUrl.add(imagea.getAbsolutePath());
        paramsQzone.putInt("req_type", 0);
        paramsQzone.putString("title", title);// 必填
        paramsQzone.putString("summary", summary);// 选填
        paramsQzone.putString("targetUrl", targetUrl);// 必填
        paramsQzone.putStringArrayList("imageUrl", imageUrl);// 选填
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no Tencent instance the runnable does nothing and the listener is not
                // called.
                if (tencent != null) {
                    tencent.shareToQzone(activity, paramsQzone, new IUiListener() {
                        @Override
                        public void onCancel() {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Cancel, "");
                            }
                        }

                        @Override
                        public void onComplete(Object response) {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.OK, "");
                            }
                        }

                        @Override
                        public void onError(UiError e) {
                            // Unlike shareToQzone, errors here carry an empty message rather than
                            // the SDK's text.
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * 分享图文给QQ好友, 需要打开客户端
     * 
     * @param activity
     * @param title, 标题
     * @param summary, 摘要
     * @param targetUrl, 目标地址, 即实际的网址
     * @param imgUrl, 图标
     */
    public void shareToQQ(final Activity activity, String title, String summary, final String targetUrl, final String imgUrl) {
        // req_type comes from the shareTypeShare field, which is 1, while the QQ-space methods use
        // 0; cflag is fixed at 2 in both QQ-friend methods.
        final Bundle params = new Bundle();
        params.putInt("req_type", shareTypeShare);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imgUrl);
        // appName is read from the stored context, so getInstance must first have been called with
        // a non-null context.
        params.putString("appName", context.getString(R.string.app_name));
        params.putInt("cflag", 2);
        // shareToQQ does no installation check. A missing QQShare is reported as Error from inside
        // the posted runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mQQShare != null) {
                    mQQShare.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Cancel, "");
                            }
                        }

                        @Override
                        public void onComplete(Object response) {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.OK, "");
                            }
                        }

                        @Override
                        public void onError(UiError e) {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, e.errorMessage);
                            }
                        }
                    });
                } else {
                    OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                    if (listener != null) {
                        listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
                    }
                }
            }
        });
    }

    /**
     * An instance field initialized at construction, so it already holds 1 when the share methods
     * above read it, even though it is declared after them.
     */
    private int shareTypeShare = 1;

    public void shareToQQFromLocalImage(final Activity activity, String title, String summary, final String targetUrl) {
    	// The same synchronous installation check as shareToQzone, reporting the same
    	// not-installed message.
    	if (!checkApkExist(context, "com.tencent.mobileqq")) {
    		if (onQQShareResponseListener != null) {
                onQQShareResponseListener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, ResourceUtil.getString(R.string.share_err_un_install_qq));
            }
    		return;
    	}
    	
        final Bundle params = new Bundle();
        params.putInt("req_type", shareTypeShare);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        // The launcher icon is decoded and written to the cache under a fixed name, replacing any
        // earlier copy. A failed write is only logged by saveBitmapToFile and does not stop the
        // share.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        File mImageCacheDirPath = getImageCacheDir();
        if (!mImageCacheDirPath.exists()) {
            mImageCacheDirPath.mkdir();
        }
        File imagea = new File(mImageCacheDirPath, "sogou_qq_share.png");
        saveBitmapToFile(bitmap, imagea.getAbsolutePath());
        final String qqLogoUrl = "http://pp.myapp.com/ma_icon/0/icon_109940_1451992492/96";
        // imageUrl is a fixed remote icon address; appName and cflag match shareToQQ.
        params.putString("imageUrl", qqLogoUrl);
        params.putString("appName", context.getString(R.string.app_name));
        params.putInt("cflag", 2);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a QQShare nothing reaches the listener, and SDK errors in this method
                // arrive with an empty message.
                if (mQQShare != null) {
                    mQQShare.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onCancel() {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Cancel, "");
                            }
                        }

                        @Override
                        public void onComplete(Object response) {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.OK, "");
                            }
                        }

                        @Override
                        public void onError(UiError e) {
                            OnShareCompleteListener listener = INST.getOnQQShareResponseListener();
                            if (listener != null) {
                                listener.OnShareCompleted(OnShareCompleteListener.ShareCompleteStatus.Error, "");
                            }
                        }
                    });
                }
            }
        });
    }

    public OnShareCompleteListener getOnQQShareResponseListener() {
        return onQQShareResponseListener;
    }

    /**
     * Replaces the single stored listener. Share items call this right before each share method so
     * that both the early not-installed error and the later SDK callbacks reach that caller.
     */
    public void setOnQQShareResponseListener(OnShareCompleteListener onQQShareResponseListener) {
        this.onQQShareResponseListener = onQQShareResponseListener;
    }


    /**
     * Function:把bitmap保存为本地文件
     * 
     * @param file
     */
    private void saveBitmapToFile(Bitmap bitmap, String file) {

        // Opening the stream truncates any existing file. PNG is lossless, so the quality value
        // 100 has no effect. A null bitmap throws NullPointerException, which is caught, printed
        // and followed by deletion like any other failure.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed");
            }
        } catch (Exception e) {
            // Exceptions are printed and the file is removed, so callers can tell whether it was
            // written by checking that it exists.
            e.printStackTrace();
            new File(file).delete();
        } finally {
            // out stays null only when opening the stream failed; in every other case close is
            // attempted, and a failure to close is only printed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
