/*
 * Wraps each ShareItem from ShareItemFactory in a ShareItemView and keeps the factory's order;
 * despite the method name nothing is cached, so each call builds new items and new views.
 */
package com.evrovan.dictation.share;

import android.content.Context;

import com.evrovan.dictation.share.item.ShareItem;

import java.util.ArrayList;

public class ShareItemViewFactory {
	public static ArrayList<ShareItemView> GetOrCreateShareItemViews(Context c) {
		ArrayList<ShareItemView> listItemViews = new ArrayList<ShareItemView>();
		ArrayList<ShareItem> shareItems = ShareItemFactory.CreateShareItems();
		for (ShareItem item : shareItems) {
			ShareItemView itemView = CreateShareItemView(c, item);
			listItemViews.add(itemView);
		}
		return listItemViews;
	}

	public static ShareItemView CreateShareItemView(Context c, ShareItem item) {
		return new ShareItemView(c, null, item);
	}
}
