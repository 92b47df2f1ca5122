/*
 * Opens the device mail composer for a sharable item through an ACTION_SENDTO intent with a
 * mailto: address. The public share method sends type-2 items to sendMail, which attaches the file
 * at the item's text path. For other types it builds the body from content and image URL. Both
 * paths fall back to a default subject when the title is empty and report only a missing mail app
 * through the callback; success is never reported.
 */
package com.evrovan.dictation.share.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.dictation.R;
import com.evrovan.dictation.share.SharableData;
import com.evrovan.dictation.share.platform.ShareCallback.ShareResult;
import com.evrovan.framework.util.ResourceUtil;

import java.io.File;

public class MailShare {
	private static MailShare instance;

	/**
	 * Lazily creates the single shared instance; synchronized so that concurrent first calls
	 * cannot create two.
	 */
	public static synchronized MailShare getInstance() {
		if (instance == null) {
			instance = new MailShare();
		}
		return instance;
	}
	
	private void sendMail(Activity activity, SharableData data, final ShareCallback callback, boolean sharePicture) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			String title = data.getTitle();
			intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.share_dictation_title) : title);
			// type 2 carries an image file path
			if(data.getType() == 2) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(data.getText())));
				// Intent.setType clears the mailto: data set above, so this first attempt matches
				// apps by image type rather than as a mail address.
				if(sharePicture) {
					intent.setType("image/png");
				}
			}
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// retry once without the image type before reporting a missing mail app
			if(sharePicture) {
				sendMail(activity, data, callback, false);
			} else if (callback != null) {
				callback.onResult(ShareResult.Error, ResourceUtil.getString(R.string.share_err_un_install_mail));
			}
		} catch (Exception e) {
			// Any other failure is only logged; the callback is not invoked.
			e.printStackTrace();
		}
	}

	public void share(Activity activity, SharableData data, final ShareCallback callback) {
		if (data == null) {
			return;
		}
		if(data.getType() == 2) {
			sendMail(activity, data, callback, true);
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:"));
			String title = data.getTitle();
			intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(title) ? ResourceUtil.getString(R.string.share_dictation_title) : title);
			StringBuffer content = new StringBuffer();
			if(!TextUtils.isEmpty(data.getContent())) {
				content.append(data.getContent());
			}
			if(!TextUtils.isEmpty(data.getImageUrl())) {
				// The newline goes only between the two parts: content "Hi" with URL "u" gives
				// "Hi\nu", and empty content gives just "u".
				if(!TextUtils.isEmpty(content)) {
					content.append("\n");
				}
				content.append(data.getImageUrl());
			}
			intent.putExtra(Intent.EXTRA_TEXT, content.toString());
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onResult(ShareResult.Error, ResourceUtil.getString(R.string.share_err_un_install_mail));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
