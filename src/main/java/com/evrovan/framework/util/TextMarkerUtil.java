/*
 * Swaps real newlines and the <sg-new-ln/> marker both ways after trimming, and adds, strips or
 * detects the <sg-new-pr/> paragraph marker.
 */
package com.evrovan.framework.util;

import android.text.TextUtils;
import android.util.Pair;

/**
 * 設定分段符號
 * 
 */
public class TextMarkerUtil {

	/**
	 * 還原換行, 返回原新文本內容
	 */
	public static final String unescapeNewLine(String text) {
		return text.trim().replaceAll("<sg-new-ln/>", "\n");
	}

	/**
	 * 轉換換行符號
	 */
	public static final String escapeNewLine(String text) {
		return text.trim().replaceAll("\n", "<sg-new-ln/>");
	}

	/**
	 * 移除段落符號
	 */
	public static final String stripParagraphMarker(String text) {
		return text.replaceAll("<sg-new-pr/>", "");
	}

	public static final String appendParagraphMarker(String text) {
		return TextUtils.isEmpty(text) ? "" : text + "<sg-new-pr/>";
	}

	public static Pair<Boolean, String> splitParagraphMarker(String text) {
		boolean isWithMarker = text.endsWith("<sg-new-pr/>");
		// Only a trailing marker sets the flag, but every marker is then removed:
		// a<sg-new-pr/>b<sg-new-pr/> gives (true, ab).
		return isWithMarker ? new Pair<Boolean, String>(isWithMarker, text.replaceAll("<sg-new-pr/>", ""))
			: new Pair<Boolean, String>(isWithMarker, text);
	}
}
