/*
 * Static helpers around Android system services and the shell: checking whether the package
 * manager knows a package, opening a URL or an APK file through a view intent, putting text on the
 * clipboard, and reading a system property with the getprop command. The methods share no state
 * and can be called in any order.
 */
package com.evrovan.framework.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.ClipboardManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppUtils {

	public static boolean isAppInstalled(Context context, String packageName) {
		// Null or empty names answer false without asking the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// getApplicationInfo throws for an unknown package, and the catch below turns that
			// into false.
			return context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES) != null;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 打开网页.
	 * @param context the context
	 * @param url the url
	 */
	public static void openUrl(Context context, String url) {
		// Failures, such as no app able to handle the URI, are printed and swallowed, so the
		// caller gets no signal.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *拷贝剪切板.
	 * @param context the context
	 * @param text the text
	 */
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	/**
	 * 
	 * @param propName
	 * @return android系统参数
	 */
	public static String getSystemProperty(String propName) {
		String line = null;
		BufferedReader input = null;
		Process p = null;

		try {
			// 属性名作为单独参数传给 getprop，不经过 shell 解析
			p = Runtime.getRuntime().exec(new String[] { "getprop", String.valueOf(propName) });
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			// Only the first output line is kept; it is null when getprop prints nothing, and null
			// is also returned when the command cannot run.
			line = input.readLine();
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (p != null) {
				try {
					p.getErrorStream().close();
					p.getOutputStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				p.destroy();
			}
		}
		return line;
	}

	public static  void installApk(Context context, String path){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the intent start from a non-Activity context; unlike openUrl, failures
        // here reach the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}


}
