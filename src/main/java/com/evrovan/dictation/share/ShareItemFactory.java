/*
 * Builds the fixed list of share targets, creating one new instance of each of six ShareItem
 * subclasses on every call. The list order is the order in which the share activity later lays the
 * items out, four per row.
 */
package com.evrovan.dictation.share;

import com.evrovan.dictation.share.item.QQShareItem;
import com.evrovan.dictation.share.item.QZoneShareItem;
import com.evrovan.dictation.share.item.SMSShareItem;
import com.evrovan.dictation.share.item.ShareItem;
import com.evrovan.dictation.share.item.SinaWeiboShareItem;
import com.evrovan.dictation.share.item.WeixinDialogShareItem;
import com.evrovan.dictation.share.item.WeixinFriendCircleShareItem;

import java.util.ArrayList;

public class ShareItemFactory {
	/**
	 * 初始化shareItems
	 */
	public static ArrayList<ShareItem> CreateShareItems() {
		// A new list is made per call, so a caller can change it without affecting any other
		// caller.
		ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();
		WeixinDialogShareItem weixinChat = new WeixinDialogShareItem();
		WeixinFriendCircleShareItem weixinFriendCircle = new WeixinFriendCircleShareItem();
		QQShareItem qq = new QQShareItem();
		QZoneShareItem qzone = new QZoneShareItem();
		SinaWeiboShareItem sinaWeibo = new SinaWeiboShareItem();
		SMSShareItem sms = new SMSShareItem();
		shareItems.add(weixinChat);
		shareItems.add(weixinFriendCircle);
		shareItems.add(qq);
		shareItems.add(qzone);
		shareItems.add(sinaWeibo);
		shareItems.add(sms);
		return shareItems;
	}
}
