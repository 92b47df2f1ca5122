/*
 * Runs keyword searches over the dictation history through a message handler and the
 * TaskScheduler. The layout sends Pair(keyword, sortType) messages through a Handler on this
 * HandlerThread's looper. MessageHandler stores the keyword as pendingKeyword and submits
 * performSearch to the scheduler. performSearch walks the cache DAO cursor and matches on the
 * title or on the item's built text. It also cuts a snippet around the first text match into the
 * item's translation. Results go out through notifyResults in batches at most every 300 ms, plus a
 * final batch, and a scan stops early once pendingKeyword changes.
 */
package com.evrovan.dictation.history.search;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.dictation.record.ResultTextBuilder;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 *根据搜索条件，在后台线程进行复杂的搜索
 */
public class SearchWorker extends HandlerThread{
    private SearchCallback resultListener;
    private TaskScheduler mainPoster;
    private MessageHandler callback;
    /**
     * Written in handleMessage and read in the scan loop's condition; volatile makes a newer
     * keyword visible to a scan already running.
     */
    private volatile String pendingKeyword;

    public void setResultListener(SearchCallback resultListener) {
        this.resultListener = resultListener;
    }

    public SearchWorker() {
        super("mainSearchRecord");
        // Looked up once; it both runs each search and posts each result callback.
        mainPoster = SystemHolder.getInstance().getComponent(TaskScheduler.class);
    }

    private void performSearch(String keyword, int sortType) {
        // The built text below joins its parts with this same separator, so a keyword containing
        // it returns an empty result at once.
        if(keyword.contains("\n\n")){
            notifyResults(keyword, new ArrayList<DictationItem>());
            return;
        }
        CacheDao cacheDao = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        String dk = SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
        Cursor cursor = null;
        long start = System.currentTimeMillis();
        List<DictationItem>ret = new ArrayList<DictationItem>();
        boolean isLastIntime = false;
        try {
            cursor = cacheDao.queryPages(-1,-1L,sortType);
            if (cursor != null && cursor.moveToFirst()) {
                // The loop ends at the last row, or as soon as pendingKeyword no longer equals
                // this keyword, so a newer query cuts an older scan short. Matches gathered up to
                // that point are still sent by the final notify.
                do {
                    boolean isMatch = false;
                    DictationItem item = cacheDao.readItem(cursor);
                    // The title test and the text search below are case-sensitive, unlike the
                    // adapter's highlighting.
                    if(item.getTitle()!=null && item.getTitle().contains(keyword)){
                        isMatch = true;
                    }

                    String all = ResultTextBuilder.buildText(dk, item.getId(),
                            Integer.MAX_VALUE, 100, "\n\n", "\n\n", true,false);
                    if(!TextUtils.isEmpty(all)) {
                        int index = all.indexOf(keyword);
                        if (index >= 0) {
                            isMatch = true;
                        }
                        // A snippet is cut only when the first match is past index 25 and the text
                        // has more than 40 characters. The scan walks back at most 24 characters
                        // for punctuation, a newline or a space, and starts just after it. For
                        // example, with a match at 60 and a comma at 50, begin is 51.
                        if (index > 25 && all.length() > 40) {
                            int temp = 1;
                            int len = 25;
                            int begin = index;
                            for (; temp < len; temp++) {
                                char word = all.charAt(index - temp);
                                if (word == '，' || word == '。' || word == '！' || word == '？'
                                        || word == '\n' || word == ' ' || word == ','
                                        || word == '.' || word == '!' || word == '?') {
                                    begin = index - temp + 1;
                                    break;
                                }
                            }


                            // If no break was found, or fewer than 20 characters remain after
                            // begin, begin moves back 25 more, clamped at 0. With a match at 60
                            // and no break, begin is 35.
                            if (all.length() - begin < 20 || temp==len) {
                                begin = begin-len;
                                begin = Math.max(begin,0);
                            }
                            // The snippet runs 100 characters or up to the end of the keyword,
                            // whichever is further, and is capped at the text length. With begin
                            // 51 and a long text it is 51 to 151, with newlines removed.
                            item.setTranslation(all.substring(begin, Math.min(Math.max(begin + 100, index + keyword.length()),all.length())).replace("\n", ""));
                        } else if(!TextUtils.isEmpty(item.getTranslation())) {
                            item.setTranslation(item.getTranslation().replace("\n", ""));
                        }
                    }

                    if (isMatch) {
                        ret.add(item);
                        isLastIntime = false;
                        long n = System.currentTimeMillis();
                        // After a match, a partial batch goes out if more than 300 ms have passed
                        // since the scan began or since the last batch.
                        if(n - start > 300){
                            //大于300ms返回一次
                            notifyResults(keyword, ret);
                            isLastIntime = true;
                            start = n;
                        }
                    }
                }
                while (cursor.moveToNext() && TextUtils.equals(keyword,pendingKeyword));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Skipped when the last match already sent a batch, since the list has not grown after it.
        if(!isLastIntime){
            notifyResults(keyword, ret);
        }
    }
    private void notifyResults(final String keyword, final List<DictationItem> ret) {
        // The copy is what the callback sees, so rows the scan adds later do not change a list
        // that is already delivered.
        final List<DictationItem> snapshot = new ArrayList<DictationItem>(ret);
        mainPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResults(keyword,snapshot);
                }
            }
        }, 0);
    }

    /**
     * Created once and shared by every Handler returned from getHandler.
     */
    private MessageHandler getCallback() {
        if (callback == null) {
            callback = new MessageHandler();
        }
        return callback;
    }

    private class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                Pair<String, Integer> data = (Pair<String, Integer>) msg.obj;
                final String keyword = data.first;
                final int sortType = data.second;
                // Stored before submitting, also for an empty keyword, so any running scan for an
                // older keyword stops at its next row.
                pendingKeyword = keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    mainPoster.submit(new Runnable() {
                        @Override
                        public void run() {
                            performSearch(keyword,sortType);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true marks the message as handled, even when reading it threw.
            return true;
        }

    }

    public Handler getHandler() {
        // Each call builds a new Handler on this thread's looper. It is called after start(),
        // because HandlerThread only has a looper once it is running.
        return new Handler(getLooper(), getCallback());
    }

    public interface SearchCallback {

        public void onResults(String keyword, List<DictationItem> results);
    }
}
