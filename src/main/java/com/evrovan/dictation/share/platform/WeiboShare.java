/*
 * Shares a sharable item to Weibo through PassportManager after checking that the app is
 * installed. The share method routes by type: type 2 posts the image file at the item's text path,
 * type 1 a web page with a thumbnail bitmap, and other types the content as plain text. The
 * web-page path decodes the bitmap on a background thread and calls PassportManager from
 * onPostExecute on the main thread. Every outcome reaches the callback as OK or Error with an
 * empty message; the failure message from PassportManager is dropped.
 */
package com.evrovan.dictation.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback.ShareResult;
import com.evrovan.framework.passport.PassportManager;
import com.evrovan.framework.passport.callback.ResultCallback;
import com.evrovan.framework.util.BitmapUtil2;
import com.evrovan.framework.util.ResourceUtil;

public class WeiboShare {
	private static WeiboShare instance;

	public static synchronized WeiboShare getInstance() {
		if (instance == null) {
			instance = new WeiboShare();
		}
		return instance;
	}

	/**
	 * True when PassportManager reports Weibo installed; it does not check a login.
	 */
	public boolean isLoggedIn() {
		return PassportManager.getInstance().isWeiboInstalled();
	}

	public void share(final Activity activity, final SharableData data, final ShareCallback callback) {
		if (!isLoggedIn()) {
			if (callback != null) {
				callback.onResult(ShareResult.Error, ResourceUtil.getString(R.string.share_err_un_install_weibo));
			}
		// type 2 is an image file, type 1 a web page
		} else if(data.getType() == 2) {
			shareLocalImage(activity, data, callback);
		} else if(data.getType() == 1) {
			shareWebPage(activity, data, callback);
		} else {
			shareText(activity, data, callback);
		}
	}

	private void shareText(Activity activity, SharableData data, final ShareCallback callback) {
		// Only the content is sent; the title is not used for text shares.
		PassportManager.getInstance().shareWeiboText(activity, data.getContent(), new ResultCallback() {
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
	
	private void shareLocalImage(Activity activity, SharableData data, final ShareCallback callback) {
		PassportManager.getInstance().shareWeiboImage(activity, data.getText(), new ResultCallback() {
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

	private void shareWebPage(final Activity activity, final SharableData data, final ShareCallback callback) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					// Uses the item's image path when set, otherwise the launcher icon, keeping
					// decoding off the main thread. If either throws, null is passed on as the
					// thumbnail.
					bitmap = !TextUtils.isEmpty(data.getImagePath()) ? BitmapUtil2.loadBitmap(data.getImagePath()) : ResourceUtil.decodeResource(R.drawable.ic_launcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				// Runs on the main thread once loading finishes, whether or not a bitmap was
				// obtained.
				shareWithBitmap(image);
			}

			protected void shareWithBitmap(Bitmap image) {
				PassportManager.getInstance().shareWeiboWebpage(activity, data.getTitle(), data.getContent(), data.getImageUrl(), image, new ResultCallback() {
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
}
