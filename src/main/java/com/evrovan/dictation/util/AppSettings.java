/*
 * Static accessors over PreferenceUtil. Each setting is a fixed preference key with a default,
 * read by an is/get method and written by a set/clear method. The guide-shown setters and
 * setForceLogin write only true, while the switch setters store the caller's value. Some keys are
 * built at call time by appending a version string or step number, and isMainGuideDone combines
 * two of these.
 */
package com.evrovan.dictation.util;

import com.evrovan.framework.util.PreferenceUtil;

public class AppSettings {
	
	public static void setShowCrash(boolean enable) {
		PreferenceUtil.putBoolean("is_show_crash", enable);
	}
	
	/**
	 * Defaults to false, so CrashHandler exits without the report screen unless this is switched
	 * on.
	 */
	public static boolean isShowCrash() {
		return PreferenceUtil.getBoolean("is_show_crash", false);
	}
	
	public static void setGuideBluetoothPoped() {
		PreferenceUtil.putBoolean("guide_bluetooth_poped", true);
	}
	
	public static boolean isGuideBluetoothPoped() {
		return PreferenceUtil.getBoolean("guide_bluetooth_poped", false);
	}
	
	public static void setGuideStartupPoped() {
		// The key carries a suffix, so a different suffix starts again from false and the startup
		// guide shows again.
		PreferenceUtil.putBoolean("guide_startup_poped_2.2.0", true);
	}
	
	public static boolean isGuideStartupPoped() {
		return PreferenceUtil.getBoolean("guide_startup_poped_2.2.0", false);
	}

	public static boolean isGuideSummaryPoped() {
		// 自动总结的升级引导
		return PreferenceUtil.getBoolean("guide_summary_poped_2.0.0", false);
	}

	public static void setGuideSummaryPoped() {
		PreferenceUtil.putBoolean("guide_summary_poped_2.0.0", true);
	}
	
	public static boolean isGuideEditTitlePop() {
		return PreferenceUtil.getBoolean("guide_edit_title_pop", false);
	}
	
	public static void setGuideEditTitlePop() {
		PreferenceUtil.putBoolean("guide_edit_title_pop", true);
	}
	
	public static void setForceLogin() {
		PreferenceUtil.putBoolean("force_login", true);
	}
	
	public static boolean isForceLogin() {
		return PreferenceUtil.getBoolean("force_login", false);
	}
	
	public static boolean isRecordNoDisturbSwitch() {
		return PreferenceUtil.getBoolean("record_no_disturb_switch", false);
	}
	
	public static void setRecordNoDisturbSwitch(boolean isOn) {
		PreferenceUtil.putBoolean("record_no_disturb_switch", isOn);
	}

	/**
	 * Defaults to true, as do the play background, no-translate, auto-download and
	 * help-docs-unread flags. Every other flag here defaults to false.
	 */
	public static boolean isRecordBackgroundSwitch() {
		return PreferenceUtil.getBoolean("record_background_switch", true);
	}

	public static boolean isSyncOnlyWifi() {
		// The key's mixed case is part of the stored name, so reader and writer must match it
		// exactly.
		return PreferenceUtil.getBoolean("sync_only_wifi_SWITCH", false);
	}

	public static void setSyncOnlyWifi(boolean isOn) {
		PreferenceUtil.putBoolean("sync_only_wifi_SWITCH", isOn);
	}

	public static void setRecordBackgroundSwitch(boolean isOn) {
		PreferenceUtil.putBoolean("record_background_switch", isOn);
	}

	public static void setPlayBackgroundSwitch(boolean isOn) {
		PreferenceUtil.putBoolean("play_background_switch", isOn);
	}

	public static boolean isPlayBackgroundSwitch() {
		return PreferenceUtil.getBoolean("play_background_switch", true);
	}

	public static boolean isRecordNoTranslateSwitch() {
		return PreferenceUtil.getBoolean("record_no_translate_switch", true);
	}
	
	public static void setRecordNoTranslateSwitch(boolean isOn) {
		PreferenceUtil.putBoolean("record_no_translate_switch", isOn);
	}
	
	public static boolean isUpdateAutoDownloadApk() {
		return PreferenceUtil.getBoolean("update_auto_download_apk", true);
	}

	public static void setUpdateAutoDownloadApk(boolean isOn) {
		PreferenceUtil.putBoolean("update_auto_download_apk", isOn);
	}

	/**
	 * Uses one key per version string, so a version "X" maps to update_ignore_version_X. Ignoring
	 * one version therefore leaves the others unaffected.
	 */
	public static boolean isUpdateIgnoredVersion(String version) {
		return PreferenceUtil.getBoolean("update_ignore_version_" + version, false);
	}

	public static void setUpdateIgnoredVersion(String version) {
		PreferenceUtil.putBoolean("update_ignore_version_" + version, true);
	}
	
	public static boolean isGuideHelpDocsUnread() {
		// 帮助手册未读气泡
		return PreferenceUtil.getBoolean("guide_help_docs_unread_tips", true);
	}

	public static void clearGuideHelpDocsUnread() {
		PreferenceUtil.putBoolean("guide_help_docs_unread_tips", false);
	}
	
	public static void setVersionWhenInstall(String version) {
		PreferenceUtil.putString("version_when_install", version);
	}
	
	public static String getVersionWhenInstall() {
		// Returns null when nothing has been stored.
		return PreferenceUtil.getString("version_when_install", null);
	}
	
	/**
	 * True only once steps 0 and 1 have both been marked. Other step numbers do not count.
	 */
	public static boolean isMainGuideDone() {
		return isMainGuidePopedStep(0) && isMainGuidePopedStep(1);
	}
	public static boolean isMainGuidePopedStep(final int step) {
		return PreferenceUtil.getBoolean("guide_main_poped_step_" + step, false);
	}
	public static void setMainGuidePopedStep(final int step) {
		PreferenceUtil.putBoolean("guide_main_poped_step_" + step, true);
	}
}
