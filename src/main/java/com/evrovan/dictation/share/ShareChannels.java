/*
 * Builds a new list holding one instance of each share channel, which ShareItemViews turns into
 * views.
 */
package com.evrovan.dictation.share;

import com.evrovan.dictation.share.channel.MailChannel;
import com.evrovan.dictation.share.channel.QqChannel;
import com.evrovan.dictation.share.channel.ShareChannel;
import com.evrovan.dictation.share.channel.WeiboChannel;
import com.evrovan.dictation.share.channel.WeixinChannel;
import com.evrovan.dictation.share.channel.WeixinCircleChannel;

import java.util.ArrayList;

public class ShareChannels {

	public static ArrayList<ShareChannel> createChannels() {
		ArrayList<ShareChannel> channels = new ArrayList<ShareChannel>();
		WeixinChannel weixinChannel = new WeixinChannel();
		WeixinCircleChannel weixinCircleChannel = new WeixinCircleChannel();
		QqChannel qqChannel = new QqChannel();
		WeiboChannel weiboChannel = new WeiboChannel();
		MailChannel mailChannel = new MailChannel();

		// The order of these add calls, not the order of construction above, sets the item order:
		// QqChannel, MailChannel, WeixinChannel, WeixinCircleChannel, then WeiboChannel.
		// MailChannel is added even though its isEnabled() returns false, because nothing here
		// filters on it.
		channels.add(qqChannel);
		channels.add(mailChannel);
		channels.add(weixinChannel);
		channels.add(weixinCircleChannel);
		channels.add(weiboChannel);
		return channels;
	}
}
