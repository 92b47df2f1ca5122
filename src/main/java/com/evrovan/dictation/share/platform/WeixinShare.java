/*
 * Shares a sharable item to WeChat through PassportManager, either to a chat or to the timeline as
 * chosen by toTimeline. share first checks installation via ensureInstalled, then routes by type:
 * type 2 sends the image file at the item's text path, type 1 a web page with a thumbnail bitmap,
 * and other types the title and content as text. The web-page path decodes the thumbnail off the
 * main thread and shares from onPostExecute. Success reaches the callback as OK with an empty
 * message; failures pass PassportManager's message through.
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

public class WeixinShare {
	private static WeixinShare instance;

	public static synchronized WeixinShare getInstance() {
		if (instance == null) {
			instance = new WeixinShare();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		return PassportManager.getInstance().isWeChatInstalled();
	}
	
	/**
	 * Returns false when WeChat is missing and reports the not-installed error to the callback, if
	 * one is given; otherwise it returns true.
	 */
	public boolean ensureInstalled(final ShareCallback callback) {
		if (!isLoggedIn()) {
			if (callback != null) {
                callback.onResult(ShareResult.Error, ResourceUtil.getString(R.string.share_err_un_install_weixin));
            }
			return false;
		}
		return true;
	}

	public void share(final Activity activity, final SharableData data, final boolean toTimeline, final ShareCallback callback) {
		if (!ensureInstalled(callback)) {
			return;
		}

		// Checked after installation, so a null item with WeChat missing still reports the error,
		// while a null item otherwise returns without any callback.
		if (data == null) {
			return;
		}
		// type 2 is an image file, type 1 a web page
		if(data.getType() == 2) {
			shareLocalImage(activity, data, toTimeline, callback);
		} else if(data.getType() == 1) {
			shareWebPage(activity, data, toTimeline, callback);
		} else {
			shareText(activity, data, toTimeline, callback);
		}
	}

	private void shareText(Activity activity, SharableData data, boolean toTimeline, final ShareCallback callback) {
		PassportManager.getInstance().shareWeChatText(activity, data.getTitle(), data.getContent(), toTimeline, new ResultCallback() {
			@Override
			public void onSuccess() {
				if(callback != null) {
					callback.onResult(ShareResult.OK, "");
				}
			}

			@Override
			public void onFail(String message) {
				if(callback != null) {
					callback.onResult(ShareResult.Error, message);
				}
			}
			
		});
	}
	
	private void shareLocalImage(Activity activity, SharableData data, boolean toTimeline, final ShareCallback callback) {
		PassportManager.getInstance().shareWeChatImage(activity, data.getText(), toTimeline, new ResultCallback() {
			@Override
			public void onSuccess() {
				if(callback != null) {
					callback.onResult(ShareResult.OK, "");
				}
			}

			@Override
			public void onFail(String message) {
				if(callback != null) {
					callback.onResult(ShareResult.Error, message);
				}
			}
			
		});
	}

	private void shareWebPage(final Activity activity, final SharableData data, final boolean toTimeline, final ShareCallback callback) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					// Falls back to the launcher icon when no image path is set; an exception
					// leaves the bitmap null, and null is still handed to the share.
					bitmap = !TextUtils.isEmpty(data.getImagePath()) ? BitmapUtil2.loadBitmap(data.getImagePath()) : ResourceUtil.decodeResource(R.drawable.ic_launcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				shareWithBitmap(image);
			}

			protected void shareWithBitmap(Bitmap image) {
				// toTimeline is captured from share and forwarded unchanged to PassportManager.
				PassportManager.getInstance().shareWeChatWebpage(activity, data.getTitle(), data.getContent(), data.getImageUrl(), image, toTimeline, new ResultCallback() {
					@Override
					public void onSuccess() {
						if(callback != null) {
							callback.onResult(ShareResult.OK, "");
						}
					}

					@Override
					public void onFail(String message) {
						if(callback != null) {
							callback.onResult(ShareResult.Error, message);
						}
					}
					
				});
			}
		}.execute();
	}
}
