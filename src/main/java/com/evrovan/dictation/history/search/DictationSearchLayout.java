/*
 * Hosts the history search screen: a text box whose edits drive background searches and a list
 * that shows the matches. Each non-empty edit sends the keyword and the current sort type as a
 * Pair message to the handler of a SearchWorker, which is started on the first search and then
 * reused. Results come back through the worker's callback and are shown only while they still
 * match the box's text. Clearing the text hides the list, the count and the no-result view. Row
 * taps and the cancel button go to an OnResultClickListener, and detaching from the window quits
 * the worker's looper.
 */
package com.evrovan.dictation.history.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.util.KeyboardUtil;

import java.util.List;

/**
 * 搜索界面布局，搜索记录列表等
 */
public class DictationSearchLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    private View clearButton;//搜索内容清空按钮
    private ListView resultListView;//搜索结果列表
    private HistorySearchAdapter resultAdapter;
    private View noResultView;//没有搜索结果的view提示
    private TextView resultCountView;//搜索结果总数提示
    private EditText searchInput;//搜索输入框

    private OnResultClickListener resultClickListener;
    /**
     * Created by the first call to search and kept for the life of the view; searchHandler posts
     * onto this worker's looper.
     */
    private SearchWorker searchWorker;
    private Handler searchHandler;

    /**
     * Read when each search message is built, so a new sort type only affects searches started
     * after it is set.
     */
    private int sortType;//搜索时传入排序规则

    public DictationSearchLayout(Context context) {
        super(context);
        initView(context);
    }

    public DictationSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this. It inflates the layout into this view and then looks up the
     * children. The TextWatcher is attached last because its callback uses the list, count and
     * no-result views found just above it.
     */
    private void initView(final Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.widget_main_search_layout, this);

        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {//防止点击穿透
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel scrolls the list back to the top and hides the keyboard before the
                // listener is told.
                resultListView.smoothScrollToPosition(0);
                KeyboardUtil.hideKeyboard(context, searchInput);
                if(resultClickListener != null){
                    resultClickListener.onCancel();
                }
            }
        });
        clearButton = findViewById(R.id.search_input_clear_btn);
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearInput();
            }
        });

        resultListView = (ListView) findViewById(R.id.search_result_list_view);
        resultCountView = (TextView) findViewById(R.id.search_result_count);
        noResultView = findViewById(R.id.search_result_none);
        searchInput = (EditText) findViewById(R.id.search_input);

        resultAdapter = new HistorySearchAdapter(getContext());
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(this);

        addSearchWatcher();
    }

    private void addSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box, whether typed empty or cleared by clearInput, hides every result
                // view instead of starting a search.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    resultListView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                    resultCountView.setVisibility(View.GONE);
                    resultListView.smoothScrollToPosition(0);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    String keyword = s.toString();
                    // Each keystroke that leaves text in the box sends a new search. Stale answers
                    // are dropped in the callback below and by the worker's pendingKeyword check.
                    search(keyword);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void search(String keyword) {
        if (searchWorker == null) {
            searchWorker = new SearchWorker();
            searchWorker.setResultListener(new SearchWorker.SearchCallback() {

                @Override
                public void onResults(final String keyword, final List<DictationItem> results) {
                    //防抖动
                    if (TextUtils.equals(keyword, searchInput.getText().toString())) {
                        // A null or empty list shows the no-result view. For example, three
                        // results show the list and set the count text to "共3个结果".
                        if (results != null && results.size() > 0) {
                            noResultView.setVisibility(View.GONE);
                            resultAdapter.setResults(keyword, results);
                            resultAdapter.notifyDataSetChanged();
                            resultListView.setVisibility(View.VISIBLE);
                            resultCountView.setVisibility(View.VISIBLE);
                            resultCountView.setText(String.format("共%d个结果", results.size()));
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                            resultListView.setVisibility(View.GONE);
                            resultCountView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // The thread must be started before getHandler, because the handler is built on the
            // looper that the started thread creates.
            searchWorker.start();
            searchHandler = searchWorker.getHandler();
        }
        if (searchWorker != null) {
            Message msg = new Message();
            // The keyword and sortType travel together, so the worker uses the sort type that was
            // current when this message was built.
            msg.obj = new Pair<>(keyword, sortType);
            searchHandler.sendMessage(msg);
        }
    }

    private void clearInput(){
        searchInput.setText("");
    }

    /**
     * 设置搜索状态
     */
    public void setFocus(boolean isFocuse) {
        if(isFocuse){
            searchInput.requestFocus();
            KeyboardUtil.showKeyboard(getContext(),searchInput);
        }else{
            searchInput.postDelayed(new Runnable() {

                @Override
                public void run() {
                    KeyboardUtil.hideKeyboard(getContext(),searchInput);
                }
            },50);
        }
        // Runs whether focus is gained or lost, so the box always starts empty. Through the
        // TextWatcher, that also hides any earlier results.
        clearInput();
        searchInput.setCursorVisible(isFocuse);
    }

    public void setSortType(int sortType){
        this.sortType = sortType;
    }

    /**
     * Only sets the adapter flag; rows pick it up the next time they are bound.
     */
    public void setShowCreateTime(boolean isFromRight){
        if(resultAdapter != null){
            resultAdapter.setShowCreateTime(isFromRight);
        }
    }

    public void setResultClickListener(OnResultClickListener resultClickListener) {
        this.resultClickListener = resultClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for a position past the current list, so such a tap is ignored. The
        // listener also gets the text in the box at the moment of the tap.
        Object object = resultAdapter.getItem(position);
        if (object != null && object instanceof DictationItem) {
            if(resultClickListener != null){
                resultClickListener.onResultClick((DictationItem) object,searchInput.getText().toString());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting the looper ends the worker thread's message loop once the view leaves the
        // window.
        if (searchHandler != null) {
            searchHandler.getLooper().quit();
        }
    }

    public interface OnResultClickListener{

        public void onCancel();

        public void onResultClick(DictationItem object,String searchKeyword);
    }

    public void clearResults() {
        // Clears only the adapter's cached visible-length measurements; the displayed results stay
        // as they are.
        if(resultAdapter != null) resultAdapter.clearCache();
    }
}
