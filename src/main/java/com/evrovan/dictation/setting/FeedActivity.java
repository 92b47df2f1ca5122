/*
 * A feedback form that checks both fields, then posts the content, contact, platform and version
 * to the feedback endpoint on a background task. When a user is logged in, the user and session
 * ids are sent too. A loading dialog stays up while the task runs. The result callback dismisses
 * it and either closes the screen on a zero status or shows a failure toast. Submitting again
 * cancels any earlier task first.
 */
package com.evrovan.dictation.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.ProcessDialog;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.AppUtils;
import com.evrovan.framework.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedActivity extends SledogBaseActivity {
	
    private EditText contentEdit;
    private EditText contactEdit;
    private Button submitButton;
    
    private AsyncTask2<?> submitTask;
    
    private ProcessDialog loadingDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting_feed_layout);
        
        initViews();
    }
    
    @Override
    public void finish() {
		LogHelper.log("33FH");
		super.finish();
    }

    
    @Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews(){
    	submitButton = (Button) findViewById(R.id.btn_submit);
    	contactEdit = (EditText) findViewById(R.id.feedback_edit_contact);
    	contentEdit = (EditText) findViewById(R.id.feedback_edit_content);
    	submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitFeedback();
				LogHelper.log("33TJ");
			}
		});
    	
    }
	
	private void submitFeedback(){
		final String content = contentEdit.getText().toString();
		final String contact = contactEdit.getText().toString();
		// If either field is empty, the method stops here with a toast. Text made only of spaces
		// is not empty and goes on.
		if(TextUtils.isEmpty(contact) || TextUtils.isEmpty(content)){
			ToastHelper.showToast("问题描述或者联系方式不能为空");
		}else{
			// This exact content copies a stored preference value to the clipboard and sends
			// nothing.
			if (TextUtils.equals("*#getUMToken*#", content)) { //调试功能
				AppUtils.copyToClipboard(this, PreferenceUtil.getString("SG_UMToken", ""));
			} else {
				// Cancels any task left from a previous tap before starting a new one.
				if(submitTask != null){
					submitTask.cancel(true);
				}
				showLoading("正在提交中...");
				submitTask = new AsyncTask2<JSONObject>() {
					@Override
					protected void onResult(JSONObject result, Throwable e, boolean isCancelled) {
						handleResult(result, e, isCancelled);
					}

					@Override
					protected JSONObject compute() {
						return fetchFeedback();
					}
					
					protected JSONObject fetchFeedback() {
						AccountDb accountManager = SystemHolder.getInstance().getComponent(AccountDb.class);
						String versionName = SystemHolder.getInstance().getAppInfo().getVersionName();
						Map<String, String> formParams = new HashMap<String, String>();
						// Account fields are sent only when the component exists and reports a
						// logged-in user.
						if (accountManager != null && accountManager.isLoggedIn()) {
							formParams.put("username", accountManager.getUserId());
							formParams.put("sgid", accountManager.getSessionId());
						}
						
						formParams.put("feedbackContent", content);
						formParams.put("contactInfo", contact);
						formParams.put("platform", "1");
						formParams.put("version", versionName);
						
						return SystemHolder.getInstance().getComponent(HttpClient.class).postFormJson(
										"https://dictation.example/app/postfeedback", null, formParams);
					}
					
					protected void handleResult(JSONObject result, Throwable e, boolean isCancelled) {
						dismissLoading();
						// A cancelled task still dismisses the dialog but shows no toast. A result
						// without an integer status throws, which is caught and printed with no
						// toast.
						if (!isCancelled) {
							try {
								// A null result or any status other than 0 shows the failure
								// toast.
								if(result != null && result.getInt("status") == 0){
									ToastHelper.showToast("提交成功");
									FeedActivity.this.finish();
								}else{
									ToastHelper.showToast("提交失败");
								}
							} catch (Exception e2) {
								e2.printStackTrace();
							}
						}
					}
				};
				SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(submitTask);
			}
		}
	}
    
	private void showLoading(String message){
	    if(loadingDialog == null){
	    	loadingDialog = new ProcessDialog(FeedActivity.this);
	    }
	    // Dismisses any dialog already showing so the single reused dialog can be shown again with
	    // the new message.
	    dismissLoading();
	    loadingDialog.show(message);
	}
    
	private void dismissLoading(){
		// Dismissal errors are caught and printed so the result callback carries on.
		try {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
}
