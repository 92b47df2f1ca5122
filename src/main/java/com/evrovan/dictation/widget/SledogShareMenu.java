/*
 * Share button that, when tapped, asks a ShareListener for text and a title, then offers text,
 * image, link and audio sharing in a SharePopup. Text and image hand the text to other activities.
 * Link loads the dictation set by setShareDictation on a background task, validates it, and
 * requests a share URL on a second task while a progress dialog shows. Audio copies the cached
 * recording into the share directory and opens a chooser. Each choice and the cancel log the
 * labels given to setPingbackLabels.
 */
package com.evrovan.dictation.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.ShareImageActivity;
import com.evrovan.dictation.share.ShareLauncher;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.crypto.FilePath;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.net.Pair2;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.ResourceUtil;

import java.io.File;

/**
 * 分享的按钮
 */
public class SledogShareMenu extends LinearLayout {

    public interface ShareListener {
        String getShareContent();
        String getShareTitle();
        void onBeforeShare();
    }

    private ShareListener shareListener;
    private Context context;
    private View shareIconView;
    /**
     * Id used by the link and audio options; it stays 0 until setShareDictation is called.
     */
    private long shareDictationId;
    private ProcessDialog tipToast;
    /**
     * Link request in flight, kept so that a newer request can cancel it.
     */
    private AsyncTask2 pendingShareTask;

    private String iconPingback;
    private String textPingback;
    private String textLimitPingback;
    private String imagePingback;
    private String linkLimitPingback;
    private String cancelPingback;
    private String linkPingback;
    private String audioPingback;

    final String emptyTextMessage = "分享内容不能为空";
    final String textLimitMessage = "字数超过限制，请用其他方式分享";
    final String linkLimitMessage = "字数超过限制，请用链接分享";
    final String audioNotReadyMessage = "请先下载音频";
    /**
     * maxTextLength limits only the plain-text option, while the image option compares against
     * maxLinkLength.
     */
    final int maxTextLength = 1000, maxLinkLength = Integer.MAX_VALUE;

    public SledogShareMenu(Context context) {
        this(context, null);
    }

    public SledogShareMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_menu_share_btn_layout, this);
        shareIconView = findViewById(R.id.share_icon);
        shareIconView.setVisibility(VISIBLE);
        shareIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener no popup is shown, but the icon pingback is still logged.
                if (shareListener != null) {
                    shareListener.onBeforeShare();
                    // The title becomes the file name used by the audio option.
                    showShareOptions(shareListener.getShareContent(), shareListener.getShareTitle());
                }
                LogHelper.log(iconPingback);
            }
        });
        this.context = context;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the context reference once the view leaves its window.
        context = null;
    }

    /**
     * Popup positions 0 to 3 map to text, image, link and audio sharing.
     */
    private void showShareOptions(final String text, final String audioName) {
        SharePopup sharePopup = new SharePopup(shareIconView);
        sharePopup.show(new SharePopup.ShareListener() {
            @Override
            public void onShare(View v, int position) {
                switch (position) {
                    case 0:
                        // An empty or null text only shows a toast, for both the text and image
                        // options.
                        if (TextUtils.isEmpty(text)) {
                            ToastHelper.showToast(emptyTextMessage);
                        } else {
                            // Length is measured by countChars. For example, 1200 counted
                            // characters gets the text-limit toast here, but the image option
                            // would still accept them.
                            int charCount = RecordUtils.countChars(text);
                            if (charCount > maxLinkLength) {
                                ToastHelper.showToast(linkLimitMessage);
                                LogHelper.log(linkLimitPingback);
                            } else if (charCount > maxTextLength) {
                                ToastHelper.showToast(textLimitMessage);
                                LogHelper.log(textLimitPingback);
                            } else {
                                shareTextToApp(text);
                                LogHelper.log(textPingback);
                            }
                        }
                        break;
                    case 1:
                        if (TextUtils.isEmpty(text)) {
                            ToastHelper.showToast(emptyTextMessage);
                        } else {
                            int charCount = RecordUtils.countChars(text);
                            if (charCount > maxLinkLength) {
                                ToastHelper.showToast(linkLimitMessage);
                                LogHelper.log(linkLimitPingback);
                            } else {
                                shareAsImage(text);
                                LogHelper.log(imagePingback);
                            }
                        }
                        break;
                    case 2:
                        // 分享链接
                        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2<DictationItem>() {
                            @Override
                            protected DictationItem compute() {
                                return loadItem();
                            }

                            protected DictationItem loadItem() {
                                return getDictationDao().findItem(shareDictationId);
                            }

                            @Override
                            protected void onResult(DictationItem item, Throwable t, boolean b) {
                                shareDictationLink(item, shareDictationId);
                            }
                        });
                        LogHelper.log(linkPingback);
                        break;
                    case 3:
                        // 分享音频到其他应用
                        LogHelper.log(audioPingback);
                        // The recording is looked up under the current account's data directory;
                        // if it is missing, nothing is copied.
                        String sourcePath = CachePaths.speexPath(getExtRootDir(), shareDictationId);
                        if (!FileUtils.isFile(sourcePath)) {
                            ToastHelper.showToast(audioNotReadyMessage);
                        } else {
                            // Copies into <title>.mp3 in the share directory, replacing any
                            // earlier file of that name, then sends the copy.
                            String targetPath = prepareAudioFile(audioName);
                            FileUtils.copyFile(sourcePath, targetPath);
                            sendAudioFile(targetPath);
                        }
                        break;
                }
            }

            @Override
            public void onCancel() {
                LogHelper.log(cancelPingback);
            }
        });
    }

    private CacheDao getDictationDao() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    private AccountDb getAccountService() {
        return SystemHolder.getInstance().getComponent(AccountDb.class);
    }

    private static String getExtRootDir() {
        return SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
    }

    private void shareTextToApp(final String text) {
        // Casts context to Activity, so the view must sit in an Activity.
        ShareLauncher.startTextShare((Activity) context, "来自小蜂速记用户的分享", text);
    }

    /**
     * 分享为图片
     */
    private void shareAsImage(String text) {
        Intent intent = new Intent(context, ShareImageActivity.class);
        intent.putExtra("text_share", text);
        context.startActivity(intent);
    }

    /**
     * Creates the share directory if needed and deletes any old file at the target, returning only
     * the path; the caller does the copy.
     */
    private String prepareAudioFile(String baseName) {
        String shareRoot = SystemHolder.getInstance().getShareDir();
        FileUtils.makeDirs(shareRoot);
        String targetPath = FilePath.joinPath(shareRoot, String.format("%s.mp3", baseName));
        FileUtils.deleteFile(targetPath);
        return targetPath;
    }

    private void sendAudioFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The wildcard MIME type lets the chooser list any app that accepts a stream.
        intent.setType("*/*");
        context.startActivity(Intent.createChooser(intent, "选择发送到的应用"));
    }

    /**
     * Sharing needs getStatus() == 2, getFlag() == 2 and a logged-in account, checked in that
     * order. Only the first failure is shown as a toast.
     */
    private boolean canShareDictation(DictationItem item) {
        boolean shareable = false;
        if (item == null || item.getStatus() != 2) {
            ToastHelper.showToast(R.string.share_dictation_err_save_menu);
        } else if (item.getFlag() != 2) {
            ToastHelper.showToast(R.string.share_dictation_err_trans_menu);
        } else if (!getAccountService().isLoggedIn()) {
            ToastHelper.showToast(ResourceUtil.getString(R.string.share_dictation_err_sync_menu));
        } else {
            shareable = true;
        }
        return shareable;
    }

    /**
     * Validation runs before any network work. The label text follows the item type: 0 and 2 have
     * their own strings, and every other type gets the default one.
     */
    private void shareDictationLink(final DictationItem item, long dictationId) {
        if (!canShareDictation(item)) {
            return;
        }
        // Session id, id string and display text are read here on the UI thread and captured by
        // the task.
        final String sessionid = getAccountService().getSessionId();
        final String nid = String.valueOf(dictationId);
        final String displayText = item.getDisplayText(true);
        final StringBuffer content = new StringBuffer();
        int type = item.getType();
        if (type == 0) {
            content.append(ResourceUtil.getString(R.string.share_text_tingxie));
        } else if (type == 2) {
            content.append(ResourceUtil.getString(R.string.share_text_caifang));
        } else {
            content.append(ResourceUtil.getString(R.string.share_text_suibi));
        }

        // A newer tap cancels the older request before this request's progress tip is shown.
        if (pendingShareTask != null) {
            pendingShareTask.cancel(true);
        }
        showTip(ResourceUtil.getString(R.string.share_genlink_tips));
        pendingShareTask = new AsyncTask2<Pair2<String>>() {
            @Override
            protected Pair2<String> compute() {
                return requestLink();
            }

            protected Pair2<String> requestLink() {
                return ShareLauncher.requestShareUrl(sessionid, nid);
            }

            @Override
            protected void onResult(final Pair2<String> result, Throwable error, boolean canceled) {
                // A cancelled or null result only closes the tip.
                if (canceled || result == null) {
                    dismissTip();
                    return;
                }

                // Waits 300 ms on the icon view before closing the tip and acting. A non-empty URL
                // opens the share activity, code -6 shows the sync error, and any other empty
                // result shows the generic link error.
                shareIconView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissTip();
                        if (!TextUtils.isEmpty(result.value)) {
                            ShareLauncher.startSharableData((Activity) context,
                                    displayText, content.toString(), result.value);
                        } else if (result.code == -6) {
                            ToastHelper.showToast(ResourceUtil.getString(R.string.share_dictation_err_sync));
                        } else {
                            ToastHelper.showToast(ResourceUtil.getString(R.string.share_genlink_error));
                        }
                    }
                }, 300);
            }
        };
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(pendingShareTask);
    }

    /**
     * Labels are positional: share icon, text, text-limit, image, link-limit, cancel, link, audio.
     * Any label not set stays null.
     */
    public void setPingbackLabels(String share, String text, String textLimit, String image,
                                  String linkLimit, String cancel, String link, String audio) {
        iconPingback = share;
        textPingback = text;
        textLimitPingback = textLimit;
        imagePingback = image;
        linkLimitPingback = linkLimit;
        cancelPingback = cancel;
        linkPingback = link;
        audioPingback = audio;
    }

    public void setShareDictation(long id) {
        this.shareDictationId = id;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * The dialog is created once from the view's context and reused; an open one is closed before
     * the new text is shown.
     */
    private void showTip(String tips) {
        if (tipToast == null) {
            tipToast = new ProcessDialog(context);
        }
        dismissTip();
        tipToast.show(tips);
    }

    /**
     * Any exception from isShowing or dismiss is printed and swallowed, so callers never see it.
     */
    private void dismissTip() {
        try {
            if (tipToast != null && tipToast.isShowing()) {
                tipToast.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
