/*
 * Builds signed share links, asks the server for a share URL, and opens ShareActivity for text,
 * image or link data. buildSignedUrl encrypts and signs a query string; requestShareUrl fetches
 * that URL as JSON and reverses the encoding on the reply. Each start method wraps its input in a
 * SharableData stored under the SHARABLE_DATA extra. It then starts ShareActivity in a new task
 * and applies a fade transition.
 */
package com.evrovan.dictation.share;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.dictation.R;
import com.evrovan.dictation.startup.ServerUrls;
import com.evrovan.framework.crypto.AesCodec;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.net.Pair2;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class ShareLauncher {
    /**
     * 对于分享的网址进行数据签名加密，组装成网址返回
     * @param sgid - 用户标识
     * @param dictationId - 听写ID
     * @return 签名后地址
     */
    private static String buildSignedUrl(String sgid, String dictationId) {
    	String url = null;
    	try {
    		// Example: sgid abc and dictationId 42 give sgid=abc&ts=<current
    		// milliseconds>&dictationId=42. Each value is URL-encoded so that an & or = inside it
    		// cannot split a field.
    		String data = String.format(Locale.getDefault(), "sgid=%s&ts=%s&dictationId=%s", 
    				URLEncoder.encode(sgid, "utf-8"),
    				URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"),
    				URLEncoder.encode(dictationId, "utf-8"));
        	byte[] cryptedData = AesCodec.encryptWithKey(data.getBytes("utf-8"), 0);
        	String param = Base64Codec.encode(cryptedData);
        	// Base64 output can contain +, / and =, so it is URL-encoded again before it goes into
        	// the link.
        	param = URLEncoder.encode(param, "utf-8");
        	// The hex signature is computed over the plain query string, not over the ciphertext.
        	String sign = HmacSigner.signHex(0, data.getBytes("utf-8"));
        	url = ServerUrls.getInstance().formatShareLink(param, sign);
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// Stays null when any step above throws.
    	return url;
    }
    
    /**
     * 申请分享网址
     * @param sgid - 用户标识
     * @param dictationId - 听写ID
     * @return 第一字段：状态码；第二字段：分享网址
     */
    public static Pair2<String> requestShareUrl(String sgid, String dictationId) {
    	Pair2<String> response = null;
    	try {
    		String url = buildSignedUrl(sgid, dictationId);
	    	SystemContext holder = SystemHolder.getInstance();
	    	JSONObject json = holder.getComponent(HttpClient.class).fetchJson(url);
	    	// A missing status or data key throws JSONException, which the catch below turns into
	    	// status 8000.
	    	int status = json.getInt("status");
	    	if (status == 0) {
	        	String respData = json.getString("data");
	        	// Reverses the request encoding: URL-decode, then Base64, then
	        	// decrypt with key index 0.
	        	byte[] encrypted = Base64Codec.decode(URLDecoder.decode(respData, "utf-8"));
	        	byte[] data = AesCodec.decryptWithKey(encrypted, 0);
	        	String shareUrl = null;
	        	// If decryption yields null, the result is still status 0, but with a null URL.
	        	if (data != null) {
	        		shareUrl = new String(data, "utf-8");
	        	}
	    		response = new Pair2<String>(status, shareUrl);
	    	}
	    	else {
	    		response = new Pair2<String>(status, null);
	    	}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    		// 8000 is returned for any exception thrown in building, fetching, parsing or
    		// decoding, and it carries no URL.
    		response = new Pair2<String>(8000, null);
    	}
    	return response;
    }
    
    /**
     * 启动分享
     * @param activity    -  当前context上下文
     * @param title       - 分享的标题
     * @param content     - 分享的文字
     * @param shareUrl    - 分享的网址
     */
    public static void startSharableData(Activity activity, String title, String content, String shareUrl) {
    	Intent intent = new Intent(activity, ShareActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	// Unlike startTextShare and startImageShare, this method adds no title extra, only the
    	// SHARABLE_DATA extra.
    	SharableData sharableData = new SharableData(title, content, "", shareUrl);
    	intent.putExtra("SHARABLE_DATA", sharableData);
    	activity.startActivity(intent);
		// overridePendingTransition has to follow startActivity for the fade to apply to this
		// transition.
		activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * 启动文字分享
     * @param activity   -  当前context上下文
     * @param title       - 分享的标题
     * @param content     - 听写文字
     */
    public static void startTextShare(Activity activity, String title, String content) {
    	Intent intent = new Intent(activity, ShareActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	SharableData sharableData = new SharableData(title, content);
    	intent.putExtra("SHARABLE_DATA", sharableData);
    	intent.putExtra("title", "分享文字");
    	activity.startActivity(intent);
    	activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    
    /**
     * 启动图片分享
     * @param activity   -  当前context上下文
     * @param imagePath   - 图片路径
     */
    public static void startImageShare(Activity activity, String imagePath) {
    	Intent intent = new Intent(activity, ShareActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	SharableData sharableData = new SharableData(imagePath);
    	intent.putExtra("SHARABLE_DATA", sharableData);
    	intent.putExtra("title", "分享图片");
    	activity.startActivity(intent);
    	activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
