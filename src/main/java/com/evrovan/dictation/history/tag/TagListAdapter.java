/*
 * Binds folder records to list rows, showing each folder's path, whether it is the selected one,
 * and its record count. Counts load lazily. Each getView starts a count task on the scheduler and
 * cancels the one left on a recycled row. The result is written to both the row and a per-id
 * cache. The activity reads that cache through getCachedCount to decide whether a delete needs
 * confirming.
 */
package com.evrovan.dictation.history.tag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.dictation.R;
import com.evrovan.dictation.widget.DictationSelectItemView;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.tagstore.TagRecord;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;

import java.util.HashMap;
import java.util.List;

/**
 * 文件夹列表适配器
 */
public class TagListAdapter extends BaseAdapter {

    private TaskScheduler taskRunner;
    private CacheDao recordStore;
    private long selectedId;
    private List<TagRecord> tags = null;
    /**
     * Counts already loaded, by folder id; filled only by finished count tasks and never cleared
     * here.
     */
    private HashMap<Long, Integer> countCache = new HashMap<Long, Integer>();

    public TagListAdapter(TaskScheduler taskRunner, CacheDao recordStore) {
        this.taskRunner = taskRunner;
        this.recordStore = recordStore;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setTags(List<TagRecord> tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags == null ? 0 : tags.size();
    }

    public TagRecord getTag(int position) {
        if (tags != null && position >= 0 && position < tags.size()) {
            return tags.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself; folder ids are read from the row's view tag instead.
        return position;
    }

    /**
     * -1 means the count for this id has not loaded yet.
     */
    public int getCachedCount(long tagId) {
        return countCache.containsKey(tagId) ? countCache.get(tagId) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DictationSelectItemView view = null;
        if (convertView == null) {
            view = new DictationSelectItemView(parent.getContext());
        } else {
            view = (DictationSelectItemView) convertView;
        }

        final TagRecord record = getTag(position);
        view.setTitle(record.path);
        view.setChecked(record.id == selectedId);
        view.setCount(getCachedCount(record.id));
        final DictationSelectItemView itemRef = view;

        // A recycled row may still hold a count task for its previous folder; cancelling it keeps
        // that count off this row.
        Object task = view.getTag(R.id.tag_task);
        if (task != null && (task instanceof AsyncTask2<?>)) {
            ((AsyncTask2<?>) task).cancel(true);
        }
        task = new AsyncTask2<Object>() {
            @Override
            protected Object compute() {
                return countRecords(record.id);
            }

            @Override
            protected void onResult(Object value, Throwable e, boolean cancel) {
                if (value != null && !cancel) {
                    // 视图可能已被复用，只有仍对应同一文件夹时才更新
                    long tagId = (long) itemRef.getTag(R.id.tag_id);
                    if (tagId == record.id) {
                        itemRef.setCount((int) value);
                        countCache.put(record.id, (int) value);
                    }
                }
            }

        };
        // The id tag is set before submit, so the result check compares against the folder this
        // row now shows.
        view.setTag(R.id.tag_id, record.id);
        view.setTag(R.id.tag_task, task);
        taskRunner.submit((AsyncTask2<?>) task);
        return view;
    }

    private int countRecords(long tagId) {
        return recordStore.getCount(tagId);
    }
}
