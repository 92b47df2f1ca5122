/*
 * Shows a list of records that is loaded off the main thread through the app's TaskScheduler and
 * DAO. A tapped row opens in RecordPage or PlayPage, chosen by the row's source, status and type.
 * One DictationHistoryAdapter is created on the first result, and later loads hand it each new
 * Cursor. onDestroyView detaches the cursor and drops the adapter, so the next view builds a fresh
 * one. A load runs on resume and whenever the fragment is shown again, but never while it is
 * hidden.
 */
package com.evrovan.dictation.history;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.history.widget.DictationRecordButton;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.widget.BaseLazyFragment;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;

/**
 * 列表 tab of MainTabActivity: the current account's records in every folder, last changed first,
 * in the rows of the main list (DictationHistoryAdapter). A tap opens a record as the main list
 * does; the record button under the list starts a write or an interview. Loaded whenever the tab
 * is shown.
 */
public class HistoryListFragment extends BaseLazyFragment {
    private ListView listView;
    private DictationHistoryAdapter adapter;

    public static HistoryListFragment newInstance() {
        return new HistoryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list_layout, container, false);
        listView = (ListView) view.findViewById(R.id.history_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The row's tag is the ViewHolder the adapter put on it. It carries the record id,
                // source, status, progress and type that open() routes on.
                open((DictationHistoryAdapter.ViewHolder) row.getTag());
            }
        });
        ((DictationRecordButton) view.findViewById(R.id.history_record_button)).setOnMenuClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's id picks record_type: 2 for record_type_btn_caifang,
                        // 0 for any other view. Both start RecordPage in mode 1.
                        startActivity(new Intent(_mActivity, RecordPage.class).putExtra("mode", 1)
                                .putExtra("record_type", v.getId() == R.id.record_type_btn_caifang ? 2 : 0));
                    }
                });
        return view;
    }

    /** As the main list: a record still recording (1) or appending (3) goes on, others play. */
    private void open(DictationHistoryAdapter.ViewHolder row) {
        Intent intent;
        if (row.source == 1 || row.source == 3) {
            // Source 1 maps to mode 2 and source 3 to mode 3, both with record_immediate false.
            // For example, a row with source 3 opens RecordPage in mode 3.
            intent = new Intent(_mActivity, RecordPage.class).putExtra("date", row.recordId)
                    .putExtra("mode", row.source == 1 ? 2 : 3).putExtra("record_immediate", false);
        } else {
            intent = PlayPage.createIntent(_mActivity, row.recordId);
            // A row whose status is not 2 also asks PlayPage to batch-transcribe its waiting
            // parts. It hands on the row's progress as lastPercent.
            if (row.status != 2) {
                intent.putExtra("should_batch_trans", true).putExtra("lastPercent", row.progress);
            }
        }
        // record_type is added after the branch, so it reaches both RecordPage and PlayPage.
        startActivity(intent.putExtra("record_type", row.recordType));
    }

    private void load() {
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2<Cursor>() {
            @Override
            protected Cursor compute() {
                return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao()
                        .queryPages(-1, -1, 2);
            }

            @Override
            protected void onResult(Cursor result, Throwable error, boolean isCancelled) {
                // The view may be gone by the time the query returns. No adapter then owns the
                // cursor, so it is closed here. A null result leaves the list as it was.
                if (result == null || getView() == null) {
                    if (result != null) {
                        result.close();
                    }
                    return;
                }
                // Only the first result creates the adapter and attaches it to the list; later
                // results go through changeCursor on the same adapter.
                if (adapter == null) {
                    adapter = new DictationHistoryAdapter(_mActivity, result);
                    listView.setAdapter(adapter);
                } else {
                    adapter.changeCursor(result);
                }
            }
        });
    }

    @Override
    protected void initLazyView(Bundle savedInstanceState) {
    }

    /**
     * Covers tab switches that hide or show the fragment without pausing it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }

    /**
     * Covers coming back to the activity. The isHidden check keeps a tab that is not shown from
     * querying.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cursor before the adapter is dropped. load() then builds a new adapter for
        // the next view, because adapter is null again.
        if (adapter != null) {
            adapter.changeCursor(null);
            adapter = null;
        }
    }
}
