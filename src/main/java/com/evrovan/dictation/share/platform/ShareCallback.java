/*
 * Callback contract reporting a share's outcome with an optional message.
 */
package com.evrovan.dictation.share.platform;

public interface ShareCallback {
	 public  enum ShareResult {
		 OK, Cancel, Error
	 }

	 void onResult(ShareResult result, String message);
}
