/*
 * Binds rows of a dictation-history Cursor to list items and keeps a multi-select state keyed by
 * record type. newView inflates a row and attaches a ViewHolder as its tag. bindView reads each
 * row through the DAO into a DictationItem and fills the holder's views, following the
 * showSecondaryTime, typeIconVisible and selectionMode flags. Selection lives in selectedIds, a
 * map from record type to record ids, which setItemSelected, selectAllOfType and the count and id
 * queries share; a type of -1 stands for all types in the count, clear and id methods. Changing
 * selection mode or selecting all triggers notifyDataSetChanged, so visible rows rebind their
 * check marks.
 */
package com.evrovan.dictation.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 写作列表数据适配器
 */
public class DictationHistoryAdapter extends CursorAdapter {
    /**
     * DAO obtained once in the constructor; bindView and getRecord both use its readItem to turn
     * the cursor's current row into a DictationItem.
     */
    CacheDao recordMapper = null;

    private boolean typeIconVisible = true;
    /**
     * When true, the date column formats the record id as a millisecond timestamp instead of the
     * modification time.
     */
    private boolean showSecondaryTime = false;
    private boolean selectionMode = false;
    /**
     * Selected record ids grouped by record type, so the same id under two types counts as two
     * selections. A set is created on its type's first selection and may stay in the map, empty,
     * after its last id is removed.
     */
    private Map<Integer, Set<Long>> selectedIds = new HashMap<>();

    public DictationHistoryAdapter(Context context, Cursor cursor) {
        super(context, cursor, true);// 设置自动更新
        recordMapper = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    /**
     * Only affects rows bound afterwards, because no notifyDataSetChanged is issued here.
     */
    public void setTypeIconVisible(boolean visible) {
        typeIconVisible = visible;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false because the list itself adds the returned row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dictation_history_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // bindView casts the tag back to ViewHolder, so every row it receives must have been
        // created here.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Reads the row the cursor is positioned on; the holder keeps its id and type, the item's
        // flag in status and its status value in source.
        DictationItem item = recordMapper.readItem(cursor);
        viewHolder.recordType = item.getType();
        viewHolder.recordId = item.getId();
        viewHolder.status = item.getFlag();
        viewHolder.source = item.getStatus();
        viewHolder.titleView.setText(item.getDisplayText(true));

        // Translation wins over comments, and when both are empty the line is hidden so a recycled
        // row drops its old text.
        if (!TextUtils.isEmpty(item.getTranslation())) {
            viewHolder.translationView.setText(item.getTranslation());
            viewHolder.translationView.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(item.getComments())) {
                viewHolder.translationView.setText(item.getComments());
                viewHolder.translationView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.translationView.setVisibility(View.GONE);
            }
        }

        // A negative count clears countView, so a reused row does not keep the text it showed
        // before.
        if (item.getWordCount() >= 0) {
            viewHolder.countView.setText(String.format(ResourceUtil.getString(R.string.dictation_translation_total_word_count), item.getWordCount()));
        } else {
            viewHolder.countView.setText("");
        }

        if (TextUtils.isEmpty(item.getLocation())) {
            viewHolder.locationView.setVisibility(View.GONE);
        } else {
            viewHolder.locationView.setText(item.getLocation());
            viewHolder.locationView.setVisibility(View.VISIBLE);
        }

        // 状态不为2时，在title后加上自动保存字样；否则记录进度
        if(viewHolder.source != 2){
            // Overwrites the title set earlier, so a status-1 item titled "Notes" shows
            // "Notes(自动保存)"; only status 2 reaches the progress branch.
            viewHolder.titleView.setText(item.getDisplayText(true) + "(自动保存)");
        } else {
            viewHolder.progress = item.getProgress();
        }

        if (typeIconVisible) {
            // Types other than 0, 1 and 2 clear the image, so a reused view does not show the icon
            // it held.
            switch (item.getType()) {
                case 0:
                    viewHolder.typeIconView.setImageResource(R.drawable.icon_dictation_type_xiezuo_tiny);
                    break;
                case 1:
                    viewHolder.typeIconView.setImageResource(R.drawable.icon_dictation_type_suibi_tiny);
                    break;
                case 2:
                    viewHolder.typeIconView.setImageResource(R.drawable.icon_dictation_type_enterview_tiny);
                    break;
                default:
                    viewHolder.typeIconView.setImageDrawable(null);
                    break;
            }
            viewHolder.typeIconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeIconView.setVisibility(View.GONE);
        }

        // Either value goes through formatDate, which yields an empty string if formatting throws.
        viewHolder.dateView.setText(formatDate(showSecondaryTime ? item.getId() : item.getModTime()));

        // The check state is recomputed from selectedIds on every bind, so a changed selection
        // reaches visible rows only after a refresh.
        if (selectionMode) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
            boolean selected = isItemSelected(item.getId(), item.getType());
            viewHolder.checkView.setBackgroundResource(selected ? R.drawable.ic_check_circle_select : R.drawable.ic_check_circle_normal);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new formatter per call, showing month and day followed by 24-hour time in the
     * device's default time zone. Any exception is printed and the empty string is returned.
     */
    private String formatDate(long timestamp) {
        String time = "";
        try {
            SimpleDateFormat sf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINESE);
            time = sf.format(new Date(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Lets getItem position the adapter's cursor and decodes that row; returns null when getItem
     * gives no cursor or decoding throws.
     */
    public DictationItem getRecord(int position) {
        try {
            Cursor cursor = (Cursor) getItem(position);
            if (cursor != null) {
                return recordMapper.readItem(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setShowSecondaryTime(boolean showSecondary) {
        showSecondaryTime = showSecondary;
    }

    /**
     * Leaves selectedIds untouched; the refresh makes every visible row show or hide its check
     * view.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        notifyDataSetChanged();
    }

    /**
     * Adds recordId to, or removes it from, the set for recordType; removing an id that is not
     * selected changes nothing. Pass update false when changing many rows and refresh once
     * afterwards, as selectAllOfType does.
     */
    public void setItemSelected(long recordId, int recordType, boolean selected, boolean update) {
        if (selected) {
            Set<Long> set = selectedIds.get(recordType);
            if (set == null) {
                set = new HashSet<Long>();
                selectedIds.put(recordType, set);
            }
            set.add(recordId);
        } else {
            Set<Long> set = selectedIds.get(recordType);
            if (set != null && set.contains(recordId)) {
                set.remove(recordId);
            }
        }

        if (update) {
            notifyDataSetChanged();
        }
    }

    public boolean isItemSelected(long recordId, int recordType) {
        Set<Long> set = selectedIds.get(recordType);
        return set != null && set.contains(recordId);
    }

    // recordType 为 -1 时统计所有类型
    public int countSelected(int recordType) {
        int count = 0;
        // Each type goes through the single-type branch, e.g. three ids under type 0 and two under
        // type 1 give 5 for -1.
        if (recordType == -1) {
            for (Map.Entry<Integer, Set<Long>> entryset : selectedIds.entrySet()) {
                count += countSelected(entryset.getKey());
            }
        } else {
            Set<Long> set = selectedIds.get(recordType);
            if (set != null) {
                count = set.size();
            }
        }
        return count;
    }

    /**
     * -1 drops every type's set; any other value removes only that type's entry.
     */
    private void clearSelected(int recordType) {
        if (recordType == -1) {
            selectedIds.clear();
        } else {
            selectedIds.remove(recordType);
        }
    }

    /**
     * Clears recordType's selection, then with selectAll walks the whole cursor and selects each
     * row under the type read from its own type column, so rows of any type in the cursor are
     * selected. The cursor needs _id and type columns; if reading throws, the error is printed and
     * the selections made so far remain. The list is refreshed once at the end.
     */
    public void selectAllOfType(boolean selectAll, int recordType) {
        clearSelected(recordType);
        if (selectAll) {
            Cursor cursor = getCursor();
            if (cursor != null) {
                try {
                    // Leaves the shared cursor at its last row; getView and getRecord reposition
                    // it before reading.
                    if (cursor.moveToFirst()) {
                        do {
                            setItemSelected(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("type")), true, false);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For -1 it builds a new list joining every type's ids. For one type it returns the stored set
     * itself, or null when that type has no entry, so changes to the result change the selection.
     */
    protected Collection<Long> getSelectedIds(int recordType) {
        Collection<Long> ids = null;
        if (recordType == -1) {
            ids = new ArrayList<>();
            for (Map.Entry<Integer, Set<Long>> entryset : selectedIds.entrySet()) {
                Collection<Long> temp = getSelectedIds(entryset.getKey());
                if (temp != null) {
                    ids.addAll(temp);
                }
            }
        } else {
            ids = selectedIds.get(recordType);
        }
        return ids;
    }

    /**
     * Cached child views of one row, plus the identity and state of the record last bound to it;
     * created once per row in newView.
     */
    class ViewHolder {
        TextView titleView;
        ImageView typeIconView;
        TextView translationView;
        TextView dateView;
        TextView locationView;
        TextView countView;
        ImageView checkView;

        long recordId;
        int recordType;

        int status;
        int source;

        // 进度，默认为-1
        double progress = -1;

        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.item_dictation_history_tv_title);
            typeIconView = (ImageView) view.findViewById(R.id.item_dictation_type_icon);
            translationView = (TextView) view.findViewById(R.id.item_dictation_history_tv_translation);
            dateView = (TextView) view.findViewById(R.id.item_dictation_history_tv_date);
            locationView = (TextView) view.findViewById(R.id.item_dictation_history_tv_location);
            countView = (TextView) view.findViewById(R.id.item_dictation_history_tv_count);
            checkView = (ImageView) view.findViewById(R.id.edit_check);
        }
    }
}
