/*
 * Shows a short toast through the widget package's ToastHelper, using SystemHolder's context,
 * either from a string resource id or from literal text.
 */
package com.evrovan.dictation.util;

import android.widget.Toast;

import com.evrovan.framework.sys.SystemHolder;

public class ToastHelper {

	public static void showToast(int textId) {
		com.evrovan.dictation.widget.ToastHelper.makeText(
				SystemHolder.getInstance().getContext(), textId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(String value) {
		com.evrovan.dictation.widget.ToastHelper.makeText(
				SystemHolder.getInstance().getContext(), value, Toast.LENGTH_SHORT).show();
	}
}
