/*
 * Dialog-style activity that asks for a short text, such as a title, and returns it to the caller.
 * Intent extras set the length limit (default 15), initial text, the scene name used in toasts,
 * the title and the hint. A text watcher cuts any input past the limit. Confirm returns the
 * trimmed text with RESULT_OK, but blank input only shows a toast; cancel returns RESULT_CANCELED.
 * Closing hides the keyboard and the animated layer, then finishes 150 ms later with a fade.
 */
package com.evrovan.dictation.record.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.framework.util.KeyboardUtil;

import java.util.Locale;

public class SaveDialog extends AppCompatActivity implements View.OnClickListener {
    private EditText contentEditText;
    private View confirmButton;
    private View cancelButton;
    private String inputText = "";
    private View animLayer;
    private String sceneTitle = "标题";
    /**
     * Default limit, overwritten from "Extra_length" in onCreate.
     */
    private int maxLength = 15;

    private void showMaxLengthToast() {
        ToastHelper.showToast(String.format(Locale.getDefault(), "%s限制%d个字符", sceneTitle, maxLength));
    }

    private void showEmptyToast() {
        ToastHelper.showToast(String.format(Locale.getDefault(), "%s不能为空", sceneTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fade-in transition and transparent window background are set before super.onCreate
        // and before the layout is inflated.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_dialog_layout);
        animLayer = findViewById(R.id.confirm_dialog_anim_layer);

        cancelButton = findViewById(R.id.save_cancel_btn);
        confirmButton = findViewById(R.id.save_confirm_btn);
        maxLength=getIntent().getIntExtra("Extra_length",15);
        inputText = getIntent().getStringExtra("Extra_Input");
        if (inputText == null) {
            inputText = "";
        }
        sceneTitle = getIntent().getStringExtra("Extra_Scene");
        if (TextUtils.isEmpty(sceneTitle)) {
            sceneTitle = "标题";
        }
        contentEditText = (EditText) findViewById(R.id.save_content);
        // The initial text is set before the watcher is attached, so it is not truncated even when
        // it is longer than maxLength.
        contentEditText.setText(inputText);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Example: a limit of 15 and a paste that makes 18 characters keeps the first 15,
                // puts the cursor at 15 and shows the toast. setText triggers this watcher again,
                // but the length then equals the limit, so it does not loop.
                if (content != null && maxLength < content.length()) {
                    contentEditText.setText(content.subSequence(0, maxLength));
                    contentEditText.setSelection(maxLength);
                    showMaxLengthToast();
                }
            }

        });
        try {
            contentEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 100 ms the cursor moves to the end of the initial text.
                    contentEditText.setSelection(inputText.length());
                }
            }, 100);
        } catch (Exception e) {
        }
        contentEditText.requestFocus();
        contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The keyboard is requested 350 ms after focus.
                KeyboardUtil.showKeyboard(SaveDialog.this, contentEditText);
            }
        }, 350);
        String title = getIntent().getStringExtra("Extra_Title");
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.confirm_dilog_title)).setText(title);
        }
        String hint = getIntent().getStringExtra("Extra_Hint");
        if (!TextUtils.isEmpty(hint)) {
            contentEditText.setHint(hint);
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_confirm_btn:
                // Whitespace-only input counts as empty.
                if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                    showEmptyToast();
                } else {
                    closeWithResult(contentEditText.getText().toString().trim());
                }
                break;
            case R.id.save_cancel_btn:
                // An empty string makes closeWithResult report RESULT_CANCELED.
                closeWithResult("");
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade-out to every finish, including the delayed one from closeWithResult.
        this.overridePendingTransition(0, R.anim.fade_out);
    }

    private void closeWithResult(String txt) {
        KeyboardUtil.hideKeyboard(SaveDialog.this, contentEditText);
        animLayer.setVisibility(View.INVISIBLE);
        // An empty text always means cancel, so an empty string can never be returned as a result.
        if (TextUtils.isEmpty(txt)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent resultData = new Intent();
            resultData.putExtra("Result_Text", txt);
            setResult(RESULT_OK, resultData);
        }
        // Finishing is delayed 150 ms after the keyboard and layer are hidden.
        contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                SaveDialog.this.finish();
            }
        }, 150);
    }

}
