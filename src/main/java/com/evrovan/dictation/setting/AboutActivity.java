/*
 * An about screen whose items copy contact details to the clipboard on long press, open the store
 * page, or open the privacy and agreement pages in a web view when the network is up. Taps on the
 * weixin, qq and mail items are counted in fields shared with the action bar's click handler. That
 * handler reads the counts to flip hidden settings or open a test screen, then zeroes them. The
 * version row is filled once from the app info in initViews.
 */
package com.evrovan.dictation.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.TestActivity;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.dictation.widget.webview.SledogWebView;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.AppUtils;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.framework.util.ResourceUtil;

public class AboutActivity extends SledogBaseActivity {
	
	private SettingInfoItem weixinItem;
	private SettingInfoItem mailItem;
	private SettingInfoItem qqItem;
	private SettingInfoItem commentItem;
	private SettingInfoItem webItem;
	private SledogActionBar actionBar;

	/**
	 * Counts mail taps that each came within 500 ms of the previous one. lastClickTime holds the
	 * time of the last mail tap and is also read by the action bar handler.
	 */
	private int mailClickCount = 0;
	private long lastClickTime = 0;
	private int qqClickCount = 0;
	private int weixinClickCount = 0;
	private View privacyItem;
	private View agreementItem;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting_about_layout);
        initViews();
    }
    
    @Override
    public void finish() {
    	// Logged before super.finish so the event is recorded whenever the screen closes through
    	// finish.
    	LogHelper.log("34FH");
    	super.finish();
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews(){
    	webItem = (SettingInfoItem) findViewById(R.id.item_about_web);
    	webItem.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				AppUtils.copyToClipboard(AboutActivity.this, "http://dictation.example");
    			ToastHelper.showToast("已复制");
				return false;
			}
		});
    	
    	mailItem = (SettingInfoItem) findViewById(R.id.item_about_mail);
    	mailItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long now = System.currentTimeMillis();
				// Example: taps at 0, 300, 600, 900 and 1200 ms give a count of 5, while a gap of
				// 500 ms or more restarts the count at 1. The first tap always restarts it because
				// lastClickTime starts at 0.
				if(now - lastClickTime < 500){
					mailClickCount ++;
				}else{
					mailClickCount = 1;
				}
				lastClickTime = now;
			}
		});
    	mailItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
    			AppUtils.copyToClipboard(AboutActivity.this, "feedback@dictation.example");
    			ToastHelper.showToast("已复制");
				// Returning false leaves the long press unconsumed, so releasing it can also run
				// the tap counter above.
				return false;
			}
		});
    	
    	weixinItem = (SettingInfoItem) findViewById(R.id.item_about_weixin);
    	weixinItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts every tap with no time window. The action bar reacts only when this is
				// exactly 5, so a sixth tap disarms it until the next reset.
				weixinClickCount ++;
			}
		});
    	weixinItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
    			AppUtils.copyToClipboard(AboutActivity.this, "示例公众号");
    			ToastHelper.showToast("已复制");
				return false;
			}
		});
    	
    	qqItem = (SettingInfoItem) findViewById(R.id.item_about_qq);
    	qqItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qqClickCount ++;
			}
		});
    	qqItem.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
    			AppUtils.copyToClipboard(AboutActivity.this, "123456789");
    			ToastHelper.showToast("已复制");
				return false;
			}
		});
    	
    	commentItem = (SettingInfoItem) findViewById(R.id.item_about_comment);
    	commentItem.showArrow();
    	commentItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMarket();
				LogHelper.log("34HP");
			}
		});
    	
    	actionBar = (SledogActionBar) findViewById(R.id.actionBar);
    	// Hidden developer toggles, unlocked by tapping the items above a set number of times
    	actionBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean close = true;
				// Checked in the order weixin, qq, mail, so only the first match fires. The mail
				// case also needs the action bar tap to come within 800 ms of the last mail tap.
				if (weixinClickCount == 5) {
    				boolean isTcp = PreferenceUtil.getBoolean("use_tcp_translator", false);
    				// Flips the stored flag. The toast reports the new state, so a previous false
    				// reads as open.
    				PreferenceUtil.putBoolean("use_tcp_translator", !isTcp);
    				ToastHelper.showToast("Old Api v1 MODE:" + (isTcp ? "closed" : "open"));
				} else if (qqClickCount == 5) {
    				startActivity(new Intent(AboutActivity.this, TestActivity.class));
				} else if (mailClickCount == 5 && System.currentTimeMillis() - lastClickTime < 800) {
    				// Here close holds the current crash-display setting before it is inverted,
    				// and the toast text is picked from the new value.
    				close = AppSettings.isShowCrash();
    				AppSettings.setShowCrash(!close);
    				ToastHelper.showToast(!close ? "已开启崩溃显示" : "已关闭崩溃显示");
    			}
    			// The weixin, qq and mail counters and the mail timestamp reset after every
    			// action-bar tap, whether or not a toggle fired.
    			weixinClickCount = 0;
    			qqClickCount = 0;
    			lastClickTime = 0;
    			mailClickCount = 0;
			}
		});
    	
    	privacyItem = findViewById(R.id.item_privcy);
    	privacyItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.log("34YSXY");
				// Checks the network component's status first, so an offline tap only shows the
				// network error toast instead of opening the web view.
				if (SystemHolder.getInstance().getComponent(NetworkManager.class).getStatus().isNetworkAvailable()) {
					SledogWebView.start(AboutActivity.this, ResourceUtil.getString(R.string.setting_privcy), "http://corp.example/private.html");
				} else {
					ToastHelper.showToast(R.string.net_err);
				}
			}
		});
    	
    	agreementItem = findViewById(R.id.item_agreement);
    	agreementItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogHelper.log("34YHXY");
				if (SystemHolder.getInstance().getComponent(NetworkManager.class).getStatus().isNetworkAvailable()) {
					SledogWebView.start(AboutActivity.this, ResourceUtil.getString(R.string.setting_agreement), "http://dictation.example/useragreement");
				} else {
					ToastHelper.showToast(R.string.net_err);
				}
			}
		});
    	
    	// Fills the version row by inserting the app's version name into the format string
    	// resource.
    	final String versionName = SystemHolder.getInstance().getAppInfo().getVersionName();
		String versionString = String.format(ResourceUtil.getString(R.string.set_subtitle_current_version), (versionName));
		((TextView) findViewById(R.id.item_version)).setText(versionString);
    }

	public void openMarket() {
		try {
			// Opens this package's details page through a market URI in a new task. If no app
			// handles the intent, startActivity throws and the catch shows a toast instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			ToastHelper.showToast("本机未安装应用市场");
		}
	}
}
