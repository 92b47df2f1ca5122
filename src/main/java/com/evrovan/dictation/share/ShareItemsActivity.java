/*
 * Shows the share targets as cells in a four-column table, fades in a background, slides in a
 * bottom panel, and starts a share when a cell is clicked. The clicked item's Share is given this
 * activity and a payload read from this activity's intent extras. Results come back through
 * several routes: the IWXAPI event handler, the Weibo response and request listeners, and the
 * share-complete listener, and many of them lead into OnShareCompleted. Each close goes through
 * finishActivty, which runs the exit sequence at most once and then finishes.
 */
package com.evrovan.dictation.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.evrovan.dictation.R;
import com.evrovan.dictation.share.channel.ShareChannel;
import com.evrovan.dictation.share.item.ShareItem;
import com.evrovan.dictation.share.service.OnShareCompleteListener;
import com.evrovan.dictation.share.service.WeixinService;
import com.evrovan.framework.net.INetworkStatusService;
import com.evrovan.framework.sys.DefaultSys;
import com.evrovan.framework.util.ResourceUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;

public class ShareItemsActivity extends Activity implements IWXAPIEventHandler,
		OnShareClickListener, IWeiboHandler.Response, RequestListener,
		OnShareCompleteListener {
	/**
	 * Cells per table row; the filler loop in onCreate pads the last row up to this count.
	 */
	private static final int TABLE_COLUMN_COUNT = 4;
	/**
	 * Set when finishActivty starts closing; after that, later close requests are ignored, so the
	 * exit animation plays only once.
	 */
	private boolean beAnimtion = false;
	private View mViewBg, mViewBottom;

	private void appendToTableLayout(View v, TableLayout tableLayout,
			int currentViewCount) {
		TableRow row = null;
		// Assumes cells are appended in order and currentViewCount equals the number already
		// added. A count that is a multiple of four starts a new row; otherwise the row index is
		// count / 4, so count 5 goes into row 1, the second row.
		if (currentViewCount % TABLE_COLUMN_COUNT == 0) {
			row = new TableRow(this);
			tableLayout.addView(row);
			row.setBackgroundColor(155);
		} else {
			int rowIndex = currentViewCount / TABLE_COLUMN_COUNT;
			row = (TableRow) tableLayout.getChildAt(rowIndex);
		}
		// Every cell gets weight 1.0, so the row width is shared evenly between its cells.
		row.addView(v,
				new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, 1.0f));
	}
	
	private void clickEventSwitch(boolean enable){
		// Passing false makes the mask view clickable so it takes the taps while a share is being
		// started; passing true clears that again.
		findViewById(R.id.share_container_mask).setClickable(!enable);
	}
	@Override
	protected void onResume() {
		super.onResume();
		clickEventSwitch(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts a window feature request made before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_share_layout);
		TableLayout container = (TableLayout) findViewById(R.id.share_container);
		int currentViewCount = 0;
		// Item views are built with the application context, while the filler cells below use the
		// activity.
		ArrayList<ShareItemView> itemViews = ShareItemViewFactory
				.GetOrCreateShareItemViews(getApplicationContext());
		for (ShareItemView v : itemViews) {
			v.setOnShareClickListener(this);
			appendToTableLayout(v, container, currentViewCount);
			currentViewCount += 1;
		}

		// With six items, 4 - 6 % 4 = 2, so two empty item-less cells are added and the second row
		// reaches four.
		int tableGap = (TABLE_COLUMN_COUNT - currentViewCount % TABLE_COLUMN_COUNT) % TABLE_COLUMN_COUNT;
		while (tableGap > 0) {
			// Filler cells carry no ShareItem; they only keep the last row's cell widths equal to
			// those of full rows.
			ShareItemView v = new ShareItemView(this, null,
					null);
			appendToTableLayout(v, container, currentViewCount);
			currentViewCount += 1;
			tableGap --;
		}

		beAnimtion = false;

		Button btnCancel = (Button) findViewById(R.id.btn_share_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivty();
			}
		});

		mViewBg = findViewById(R.id.v_share_bg);
		mViewBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivty();
			}
		});

		// The background fades in over 300 ms while the bottom panel plays the pop_in animation.
		mViewBg.setAnimation(getAlphaAnimation());
		mViewBg.setVisibility(View.VISIBLE);

		mViewBottom = findViewById(R.id.v_bottom);
		// The empty listener still makes the panel clickable, so taps on it are consumed by the
		// panel itself.
		mViewBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mViewBottom.setAnimation(getBottomAnimation());
		mViewBottom.setVisibility(View.VISIBLE);
		beAnimtion = false;
		clickEventSwitch(true);
	}

	private Animation getAlphaAnimation() {
		// 设置开始动画
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300); // 动画持续时间
		return animation;
	}

	@Override
	public void onShare(ShareItemView view, ShareChannel channel) {
		// The channel must be a ShareItem instance, otherwise the cast throws ClassCastException.
		onClick(view, (ShareItem) channel);
	}

	public void onClick(ShareItemView v, ShareItem item) {
		clickEventSwitch(false);
		// Without a connection, an item that needs the network is not started; OnShareCompleted
		// then shows the error and also closes the activity.
		if (item.shoudUseNet() && !isCheckNet()) {
			clickEventSwitch(true);
			OnShareCompleted(ShareCompleteStatus.Error, ResourceUtil.getString(R.string.share_err_un_link_net));
		} else {
			// If no payload is found under either key, the activity closes without sharing.
			SharableData sharableData = getSharableData(item.getDataSourceId());
			if (sharableData != null) {
				item.Share(this, sharableData, this);
			} else {
				finishActivty();
			}
		}
	}

	private SharableData getSharableData(String dataSourceId) {
		// Looks up the payload under the item's own key first, then falls back to the common
		// SHARABLE_DATA key, so one intent can carry per-target data or a single shared payload.
		SharableData sharabledata = (SharableData) getIntent()
				.getParcelableExtra(dataSourceId);
		if (sharabledata == null) {
			sharabledata = getIntent().getParcelableExtra("SHARABLE_DATA");
		}
		return sharabledata;
	}

	private void showCenterToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * OPPO机型关闭时不播放退出动画
	 */
	private static boolean isOPPO() {
		return Build.PRODUCT.equals("OPPO");
	}

	protected void finishActivty() {
		if (!beAnimtion) {
			beAnimtion = true;
			// The activity finishes at once here; otherwise the bottom panel plays pop_out, and
			// when that ends showBgAnimation fades the background before finishing.
			if (isOPPO()) {
				this.finish();
			} else {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.pop_out);
				animation
						.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								showBgAnimation();
							}
						});
				mViewBottom.setAnimation(animation);
				mViewBottom.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void showBgAnimation() {
		// Runs after pop_out ends: the background alpha goes from 1 to 0 over 100 ms, and then the
		// activity finishes.
		ObjectAnimator animator = ObjectAnimator.ofFloat(mViewBg, "alpha", 1,
				0);
		animator.setDuration(100);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				ShareItemsActivity.this.finish();
			}
		});
		animator.start();
	}

	private Animation getBottomAnimation() {
		return AnimationUtils.loadAnimation(this, R.anim.pop_in);
	}

	private boolean isCheckNet() {
		// Resolves the network service from DefaultSys on each call; the result is true only when
		// that service reports a connection.
		INetworkStatusService service = DefaultSys.getCurrent().getService(
				INetworkStatusService.class);
		return service.currentNetworkStatus().isNetworkConnected();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the animated close and consumed, so the default immediate finish
		// does not run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishActivty();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, including getSharableData, see the new extras;
		// the intent then goes to the IWXAPI handler, which can call onReq or onResp here. Any
		// exception is printed and swallowed.
		setIntent(intent);
		try {
			IWXAPI wxapi = WeixinService
					.getInstance(getApplicationContext()).getWeixinAPI();
			if (wxapi != null && intent != null) {
				wxapi.handleIntent(intent, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any returned result, whatever the request or result code, closes the activity.
			finishActivty();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(BaseResponse response) {
		// Codes 0, 1 and 2 map to OK, Cancel and Error; any other code closes the activity without
		// a toast.
		switch (response.errCode) {
		case 0:
			OnShareCompleted(ShareCompleteStatus.OK, "");
			break;
		case 1:
			OnShareCompleted(ShareCompleteStatus.Cancel, "");
			break;
		case 2:
			OnShareCompleted(ShareCompleteStatus.Error, response.errMsg);
			break;
		default:
			finishActivty();
			break;
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
		// Incoming requests are not handled; the activity only finishes.
		Log.d("1024", "onReq");
		finish();
		Log.d("1024", "onReq finish");
	}

	@Override
	public void onResp(BaseResp baseresp) {
		Log.d("1024", "resp" + baseresp.errCode);
		// Auth denial reports Error with the SDK's errStr, and any code not listed closes without
		// a toast.
		switch (baseresp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			OnShareCompleted(ShareCompleteStatus.Error, baseresp.errStr);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			OnShareCompleted(ShareCompleteStatus.Cancel, "");
			break;
		case BaseResp.ErrCode.ERR_OK:
			OnShareCompleted(ShareCompleteStatus.OK, "");
			break;
		default:
			finishActivty();
			break;
		}
		// finish() runs for every code, so the activity closes straight away even while the exit
		// animation started above is still playing.
		finish();
	}

	@Override
	public void onComplete(String v) {
		// A successful request shows the success toast and closes, just as OnShareCompleted does
		// for OK.
		showCenterToast("分享成功");
		finishActivty();
	}

	@Override
	public void onWeiboException(WeiboException v) {
		OnShareCompleted(ShareCompleteStatus.Error, "分享失败");
	}

	@Override
	public void OnShareCompleted(ShareCompleteStatus status, String msg) {
		// Every status ends in finishActivty; Cancel closes silently, and an Error with a null or
		// empty message falls back to the generic failure text.
		switch (status) {
		case OK:
			showCenterToast("分享成功");
			break;
		case Cancel:
			break;
		case Error:
			if (msg != null && !msg.equals("")) {
				showCenterToast(msg);
			} else {
				showCenterToast("分享失败");
			}

			break;
		default:
			break;
		}
		finishActivty();
	}
}
