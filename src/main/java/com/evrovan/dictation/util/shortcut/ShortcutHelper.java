/*
 * Asks the launcher to add a home-screen shortcut by broadcasting the INSTALL_SHORTCUT intent.
 * addShortcut sets HistoryListActivity as the target and adds three integer extras.
 * installShortcut builds the launch intent, attaches the name, icon and launch intent, and sends
 * the broadcast.
 */
package com.evrovan.dictation.util.shortcut;

import android.content.Context;
import android.content.Intent;

import com.evrovan.dictation.history.HistoryListActivity;
import com.evrovan.framework.sys.SystemHolder;

import java.util.HashMap;
import java.util.Map;

public class ShortcutHelper {

	public static void addShortcut(Context context, String shortcutName, int shortcutIcon, int type) {
        Map<String, Integer> extras = new HashMap<String, Integer>();
        extras.put("record_type", type);
        extras.put("mode", 1);
        extras.put("launcher_jump_page", 1);
        ShortcutHelper.installShortcut(context, shortcutName, shortcutIcon,
        		HistoryListActivity.class, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, extras);
	}
	
	/**
	 * shortcutNameResId is a String and is used directly as the shortcut's label text.
	 */
	private static void installShortcut(Context context,
            String shortcutNameResId,
            int shortcutIconResId,
            Class<?> target,
            String action,
            String category,
            Map<String, Integer> extras) {
		Intent addShortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add another shortcut with the same name.
		addShortcutIntent.putExtra("duplicate", false);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				shortcutNameResId);
		Intent.ShortcutIconResource resource = Intent.ShortcutIconResource
				.fromContext(SystemHolder.getInstance().getContext(), shortcutIconResId);
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				resource);
		Intent intent = new Intent(context, target);
		intent.setAction(action);
		intent.addCategory(category);
		// NEW_TASK together with CLEAR_TASK starts HistoryListActivity in a fresh task and clears
		// any existing task for it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Values are put as Integer extras, so the target reads them with getIntExtra.
		if (extras != null) {
	        for (String key : extras.keySet())
	            intent.putExtra(key, extras.get(key));
	    }
		addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);

		context.sendBroadcast(addShortcutIntent);
	}
}
