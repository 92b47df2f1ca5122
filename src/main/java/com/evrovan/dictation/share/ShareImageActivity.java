/*
 * Renders a long dictation text into a PNG and passes it to the share screen. onCreate shows the
 * text from the text_share extra and deletes any image file left at the fixed path. The action
 * bar's next menu asks for storage permission, and PermissionGen routes the result for request
 * code 100 to the annotated success or failure method. On success, a task submitted to
 * TaskScheduler draws the share_shortcut view into a bitmap and saves it to the path. The file is
 * handed to ShareLauncher.startImageShare only if it exists and fits the size limit.
 */
package com.evrovan.dictation.share;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.ProcessDialog;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.FilePath;
import com.evrovan.framework.sys.SystemContext;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.BitmapUtil2;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class ShareImageActivity extends SledogBaseActivity {

	private String shareText;
	private String imagePath;
	private ProcessDialog progressDialog;
	private SledogActionBar actionBar;
	/**
	 * 2097152 bytes is 2 x 1024 x 1024. A file exactly this long still passes, because both checks
	 * use an inclusive bound.
	 */
	private final int maxShareSize = 2097152; // 2MB
	private View shareView = null;
	/**
	 * Holds the latest render task so that a new request or onDestroy can cancel it.
	 */
	private AsyncTask2<?> imageTask = null;
	private TextView contentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_share_image_longtext_layout);
		this.shareText = getIntent().getStringExtra("text_share");
		contentView = (TextView) findViewById(R.id.share_text_content);
		contentView.setText(shareText);
		prepareImagePath();
		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		actionBar.setBackCloseAction(this);
	}
	
	/**
	 * 准备好存储分享的图片的路径
	 */
	private void prepareImagePath() {
		SystemContext systemHolder = SystemHolder.getInstance();
		String path = systemHolder.getStorageDir();
		FileUtils.makeDirs(path);
		path = FilePath.joinPath(path, "share_dictation_image.png");
		this.imagePath = path;
		// The file name never changes, so without this delete the check in the success callback
		// would share an image rendered from an earlier activity's text.
		FileUtils.deleteFile(path);
	}
	
	/**
	 * 设置标题栏及下一步菜单
	 */
	private void setupActionBar() {
		actionBar = (SledogActionBar) findViewById(R.id.actionBar);
		LayoutInflater li = LayoutInflater.from(this);
		View menuView = li.inflate(R.layout.menu_next_layout, actionBar.getRootView(), false);
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping next does not render anything; rendering starts only from the permission
				// success callback.
				requestStoragePermission();
			}
		});
		actionBar.setMenuView(menuView);
		actionBar.setBackCloseAction(this);
	}

	private void requestStoragePermission() {
		PermissionGen.needPermission(ShareImageActivity.this, 100,
				new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarding the result lets PermissionGen call the methods below that are annotated with
		// request code 100.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@PermissionFail(requestCode = 100)
	public void onRequireSyncPermissionFail() {
		ToastHelper.showToast("请开启读取SD卡权限后重新分享");
	}

	@PermissionSuccess(requestCode = 100)
	public void onRequireSyncPermissionSuccess() {
		// The image is rendered at most once per activity; a file already present within the size
		// limit is shared as is.
		if (FileUtils.isFile(imagePath) && FileUtils.fileLength(imagePath) <= maxShareSize) {
			ShareLauncher.startImageShare(ShareImageActivity.this, this.imagePath);
			return;
		}
		if (this.shareView == null) {
			// Looked up once, then reused for later renders in the same activity.
			this.shareView = this.findViewById(R.id.share_shortcut);
		}
		if (imageTask != null) {
			// Cancelling the pending render means its onResult sees cancelled and skips the share
			// step, so only the newest task can launch sharing.
			imageTask.cancel(true);
		}
		this.showProgress("生成图片中...");
		imageTask = new AsyncTask2<Void>() {
			@Override
			protected void onResult(Void result, Throwable error, boolean cancelled) {
				dismissProgress();
				if (!cancelled) {
					// compute swallows its own exceptions, so a failed render shows up here as a
					// missing file. A file larger than 2097152 bytes gets the same toast.
					if (!FileUtils.isFile(imagePath) || FileUtils.fileLength(imagePath) > maxShareSize) {
						ToastHelper.showToast("文本超出分享限制");
						LogHelper.log("22FXTPSB");
					}
					else {
						ShareLauncher.startImageShare(ShareImageActivity.this, imagePath);
					}
				}
			}
			@Override
			protected Void compute() {
				try {
					// The bitmap takes the view's current size. ARGB_4444 uses 2 bytes per pixel,
					// so a 1080 x 4000 view needs 8,640,000 bytes in memory before compression.
					Bitmap bitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);
					shareView.draw(canvas);
					BitmapUtil2.saveCompressed(bitmap, imagePath);
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
		};
		TaskScheduler ts = SystemHolder.getInstance().getComponent(TaskScheduler.class);
		ts.submit(imageTask);
	}


	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		try {
			// Cancelling here means a render that finishes after destruction reaches onResult as
			// cancelled and does not start the share screen.
			if (imageTask != null)
				imageTask.cancel(true);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * 显示进度对话框
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProcessDialog(this);
		}
		// Dismissing first closes a dialog that is already showing before the same instance is
		// shown with the new message.
		dismissProgress();
		progressDialog.show(message);
	}
	
	/**
	 * 销毁进度对话框
	 */
	private void dismissProgress() {
		try {
			// Checking isShowing and catching exceptions lets this run from onResult even when the
			// dialog was never shown or its window is already gone.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
