/*
 * Creates one ShareItemView per channel from ShareChannels, in the list's order. Each view is
 * built with null attributes and has no listener yet.
 */
package com.evrovan.dictation.share;

import android.content.Context;

import com.evrovan.dictation.share.channel.ShareChannel;

import java.util.ArrayList;

public class ShareItemViews {

    public static ArrayList<ShareItemView> createAllItemViews(Context context) {
	ArrayList<ShareItemView> itemViews = new ArrayList<ShareItemView>();
	ArrayList<ShareChannel> channels = ShareChannels.createChannels();
	for (ShareChannel channel : channels) {
	    itemViews.add(createItemView(context, channel));
	}
	return itemViews;
    }

    public static ShareItemView createItemView(Context context, ShareChannel shareChannel) {
	// Passing null attrs builds the view in code, with no XML attributes.
	return new ShareItemView(context, null, shareChannel);
    }
}
