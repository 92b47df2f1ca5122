/*
 * Shares a sharable item to QQ through PassportManager, choosing by item type: type 2 sends a
 * local image, type 1 a web link with a thumbnail, and anything else is copied to the clipboard
 * while the QQ app is launched. The web-link path resolves a thumbnail path on a background
 * thread, falling back to a launcher icon written once into the cache directory. It then calls the
 * share on the main thread. Results reach the ShareCallback as OK or Error, always with an empty
 * message.
 */
package com.evrovan.dictation.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback.ShareResult;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.IoUtils;
import com.evrovan.framework.passport.PassportManager;
import com.evrovan.framework.passport.callback.ResultCallback;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ClipboardUtil;
import com.evrovan.framework.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;

public class QqShare {
	private static QqShare instance;

	public static synchronized QqShare getInstance() {
		if (instance == null) {
			instance = new QqShare();
		}
		return instance;
	}

	/**
	 * Address used by shareWebLink when the caller's url is empty.
	 */
	private final String siteUrl = "http://share.example";
	private final String qqPackageName = "com.tencent.mobileqq";

	/**
	 * Reports whether PassportManager sees QQ installed; no login state is checked.
	 */
	public boolean isLoggedIn() {
		return PassportManager.getInstance().isQqInstalled();
	}

	public void shareWebLink(final Activity activity, final String title, final String summary,
			final String url, final String imagePath, final ShareCallback callback) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					// Runs off the main thread because cacheLauncherIcon may decode and write a
					// PNG; an exception leaves the result null.
					result = TextUtils.isEmpty(imagePath) ? cacheLauncherIcon() : imagePath;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
			@Override
			protected void onPostExecute(String imagePath) {
				shareWithImage(imagePath);
			}
			
			protected void shareWithImage(String imagePath) {
				String address = TextUtils.isEmpty(url) ? siteUrl : url;
				PassportManager.getInstance().shareQqImageText(activity, title, summary, address, imagePath, new ResultCallback() {
					@Override
					public void onSuccess() {
						if(callback != null) {
							callback.onResult(ShareResult.OK, "");
						}
					}

					@Override
					public void onFail(String message) {
						if(callback != null) {
							callback.onResult(ShareResult.Error, "");
						}
					}
				});
			}
		}.execute();
	}

	private String cacheLauncherIcon() {
		String cacheFolder = SystemHolder.getInstance().getCacheDir();
		File file = new File(cacheFolder, "ic_launcher.png");
		// The icon is written only the first time; later calls reuse the cached file. If writing
		// throws, the path is still returned.
		if(!file.exists()) {
			FileOutputStream os = null;
			try {
				FileUtils.makeDirs(cacheFolder);
				os = new FileOutputStream(file);
				BitmapFactory.decodeResource(SystemHolder.getInstance().getContext().getResources(), R.drawable.ic_launcher).compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(os);
			}
		}
		
		return file.getAbsolutePath();
	}
	
	private void shareImage(final Activity activity, String imagePath, final ShareCallback callback) {
		PassportManager.getInstance().shareQqImage(activity, imagePath, new ResultCallback() {
			@Override
			public void onSuccess() {
				if(callback != null) {
					callback.onResult(ShareResult.OK, "");
				}
			}

			@Override
			public void onFail(String message) {
				if(callback != null) {
					callback.onResult(ShareResult.Error, "");
				}
			}
		});
	}
	
	private void copyToClipboardAndOpenQq(final Activity activity, final String content) {
		try {
			// The launch comes first; if it throws, the clipboard copy and toast below are
			// skipped, as all three share one try block.
			activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(qqPackageName));
			ClipboardUtil.copyToClipboard(content, activity);
			// The toast tells the user the text was copied and must be pasted by hand.
			ToastHelper.showToast("已复制到粘贴板，请手动粘贴");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void share(Activity activity, SharableData data, final ShareCallback callback) {
		// Installation is checked before the item is read, so the error is reported whatever the
		// item type.
		if (!isLoggedIn()) {
			if (callback != null) {
				callback.onResult(ShareResult.Error, ResourceUtil.getString(R.string.share_err_un_install_qq));
			}
		// type 2 is an image file, type 1 a web page
		} else if(data.getType() == 2) {
			shareImage(activity, data.getText(), callback);
		} else if(data.getType() == 1) {
			shareWebLink(activity, data.getTitle(), data.getContent(), data.getImageUrl(), data.getImagePath(), callback);
		} else {
			copyToClipboardAndOpenQq(activity, data.getContent());
		}
	}
}
