/*
 * Lets the user edit the summary text stored for one dictation, which is identified by the "date"
 * intent extra. On create, the TaskScheduler reads the stored bytes for that date. The editor then
 * shows that text, plus an optional bulleted line from the "SUMMARY_CONTENT_APPEND" extra, with
 * the cursor at the end, and that text becomes originalContent. The check button, the back button,
 * the system back key and onPause all save. Each compares the editor with originalContent and
 * appendPending to decide on the saved toast. A background thread then writes to SummaryStore and
 * the dictation DAO. Only the explicit save path finishes the activity after a successful write.
 */
package com.evrovan.dictation.summary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.dictation.widget.swipebackactivity.SwipeBackActivity;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.store.SummaryStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.KeyboardUtil;

public class SummaryActivity extends SledogBaseActivity {

    private View summaryPage;
    private EditText contentEdit;
    /**
     * Baseline for change detection, replaced once loading completes. Before that it is empty, so
     * any text in the editor counts as changed.
     */
    private String originalContent = "";
    private String storagePath;
    private String loadedContent;
    private long date;
    /**
     * Trimmed append text with a bullet prefix, or empty when nothing is to be appended.
     */
    private String appendContent;
    private TaskScheduler dataService;
    /**
     * True while appended text is shown but not yet saved. It forces the saved toast even though
     * the appended text is already part of originalContent and so never shows up as a difference.
     */
    private boolean appendPending;
    /**
     * Read by onPause to decide whether a save during a swipe-back should show the saved toast.
     */
    private boolean swipeInProgress = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Keeps the keyboard hidden on entry; tapping the page opens it for the editor.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.summary_layout);

        summaryPage = findViewById(R.id.summary_page);
        summaryPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.showKeyboard(SummaryActivity.this, contentEdit);
            }
        });

        dataService = SystemHolder.getInstance().getComponent(TaskScheduler.class);
        contentEdit = (EditText) findViewById(R.id.summary_content);
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentEdit.setTextColor(Color.WHITE);
        contentEdit.setLineSpacing(1.0f, 1.2f);
        Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
        contentEdit.setTypeface(tf);
        contentEdit.setBackground(null);

        AccountDb accountDb = SystemHolder.getInstance().getComponent(AccountDb.class);
        storagePath = accountDb.getCurrentDataDir();

        appendContent = getIntent().getStringExtra("SUMMARY_CONTENT_APPEND");
        if (TextUtils.isEmpty(appendContent)) {
            appendContent = "";
        } else {
            appendContent = appendContent.trim();
        }
        if (!TextUtils.isEmpty(appendContent)) {
            appendContent = "\u25cf " + appendContent;
            appendPending = true;
        }
        // Defaults to 0 when the extra is missing; the same value keys both the stored bytes and
        // the DAO item.
        date = getIntent().getLongExtra("date", 0);

        dataService.submit(new AsyncTask2<String>() {
            @Override
            protected String compute() {
                return loadContent();
            }

            protected String loadContent() {
                SummaryStore summaryStore = new SummaryStore(storagePath);
                // Decodes with the platform default charset and also keeps the text in
                // loadedContent for onResult.
                loadedContent = new String(summaryStore.readBytes(date));
                return loadedContent;
            }

            @Override
            protected void onResult(String result, Throwable error, boolean canceled) {
                super.onResult(result, error, canceled);
                if (error == null && !canceled) {
                    String newText;
                    // The double negation is true when the loaded text is null or empty, so only
                    // the append text is shown.
                    if (!(!TextUtils.isEmpty(result))) {
                        newText = appendContent;
                    } else {
                        newText = loadedContent
                                + (TextUtils.isEmpty(appendContent) ? "" : "\n" + appendContent);
                    }

                    contentEdit.setText(newText);
                    // Puts the cursor after the last character, so typing continues at the end.
                    contentEdit.setSelection(newText.length());
                    originalContent = newText;
                }
            }
        });

        SledogActionBar actionBar = (SledogActionBar) findViewById(R.id.actionBar);
        actionBar.addMenuItem(R.drawable.ic_check_white_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                LogHelper.log("22ZYBC");
            }
        });
        actionBar.setBackButton(R.drawable.ic_menu_back_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                LogHelper.log("22ZYFH");
            }
        });

        setSwipeStateListener(new SwipeBackActivity.SwipeStateListener() {
            @Override
            public void onSwipeStateChanged(int state) {
                // State 2 sets the flag and state 0 clears it; any other state leaves it as it
                // was.
                if (state == 2) {
                    swipeInProgress = true;
                } else if (state == 0) {
                    swipeInProgress = false;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        save();
    }

    private void save() {
        KeyboardUtil.hideKeyboard(SummaryActivity.this, contentEdit);
        // Both the toast check and the write use the current editor text.
        boolean sameAsOrigin = TextUtils.equals(originalContent, contentEdit.getText().toString());
        if (appendPending || !sameAsOrigin) {
            ToastHelper.showToast("已保存");
        }
        // Writes even when nothing changed, and asks saveContent to finish the activity once the
        // write succeeds.
        saveContent(contentEdit.getText().toString(), true);
        // Cleared right away, so a following onPause does not count the append as pending again.
        appendPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean sameAsOrigin = TextUtils.equals(originalContent, contentEdit.getText().toString());
        // The toast appears only when a swipe is in progress and the text differs or an append is
        // pending.
        if (swipeInProgress && (appendPending || !sameAsOrigin)) {
            ToastHelper.showToast("已保存");
        }
        // Saves without finishing, since the activity may only be going to the background.
        saveContent(contentEdit.getText().toString(), false);
        appendPending = false;
    }

    private CacheDao getDictationDao() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    private void saveContent(final String newContent, final boolean finishAfterSave) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the UI runnable read the result set inside the try
                // block.
                final boolean[] saved = {false};
                try {
                    SummaryStore summaryStore = new SummaryStore(storagePath);
                    // The store is written before the DAO. An exception in either step leaves
                    // saved false, and the DAO update is then skipped or partial.
                    summaryStore.saveBytes(date, newContent.getBytes());
                    DictationItem dictation = new DictationItem();
                    dictation.setId(date);
                    dictation.setComments(newContent);
                    CacheDao dao = getDictationDao();
                    // With no DAO, only the store is written, and the save still counts as
                    // successful.
                    if (dao != null) {
                        dao.insertItem(dictation);
                        dao.notifyChanged();
                    }
                    saved[0] = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Running in finally means the UI callback follows both success and failure,
                    // so a failed write always shows the failure toast.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            KeyboardUtil.hideKeyboard(SummaryActivity.this, contentEdit);
                            if (!saved[0]) {
                                ToastHelper.showToast("保存失败");
                            } else if (finishAfterSave) {
                                finish();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
