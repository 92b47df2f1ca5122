/*
 * Binds search results to history rows and marks each case-insensitive occurrence of the current
 * keyword in the title and snippet with highlight spans. setResults replaces the keyword and the
 * list together, and the caller then calls notifyDataSetChanged. For snippets, the adapter
 * measures after layout how many characters are still visible before the ellipsis. It caches that
 * count per modification time and keyword, so later binds skip matches that fall in the hidden
 * part. clearCache drops those measurements.
 */
package com.evrovan.dictation.history.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 搜索结果列表适配器
 */
public class HistorySearchAdapter extends BaseAdapter {

    public HistorySearchAdapter(Context context) {
    }
    /**
     * Null until setResults is first called; getCount then reports zero rows.
     */
    private List<DictationItem> results;
    private boolean showCreateTime = false;
    private String searchKeyword;
    /**
     * The key is the key argument joined with the keyword as text, for example 1700 and "ab" give
     * "1700ab". The value is the number of leading characters left visible. Titles pass -1 and are
     * never stored.
     */
    private Map<String,Integer> ellipsisCache = new HashMap<String, Integer>();

    @Override
    public int getCount() {
        return results!=null ? results.size():0;
    }

    @Override
    public Object getItem(int position) {
        DictationItem value = null;
        // Returns null both before any results are set and for a position at or past the end of
        // the list.
        if(results!=null && results.size()>position){
            value = results.get(position);
        }
        return value;
    }

    @Override
    public long getItemId(int position) {
        return position > 0 && position < results.size() ? position : 0;
    }

    public void setResults(String keyword, List<DictationItem> results) {
        this.searchKeyword = keyword;
        this.results = results;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row has its child views looked up once and stored in the tag; a recycled row
        // reuses them from the tag.
        if(convertView==null){
            convertView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dictation_history_list,
                    parent,false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.item_dictation_history_tv_title);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.item_dictation_type_icon);
            holder.translationView = (TextView) convertView.findViewById(R.id.item_dictation_history_tv_translation);
            holder.dateView = (TextView) convertView.findViewById(R.id.item_dictation_history_tv_date);
            holder.locationView = (TextView) convertView.findViewById(R.id.item_dictation_history_tv_location);
            holder.countView = (TextView) convertView.findViewById(R.id.item_dictation_history_tv_count);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.edit_check);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        DictationItem dto = (DictationItem)getItem(position);
        if(dto != null){

            holder.titleView.setText(dto.getDisplayText(true));
            // The second line shows the translation, falls back to the comments, and is hidden
            // when both are empty.
            if(!TextUtils.isEmpty(dto.getTranslation())) {
                holder.translationView.setText(dto.getTranslation());
                holder.translationView.setVisibility(View.VISIBLE);
            }else if(!TextUtils.isEmpty(dto.getComments())) {
                holder.translationView.setText(dto.getComments());
                holder.translationView.setVisibility(View.VISIBLE);
            }else{
                holder.translationView.setVisibility(View.GONE);
            }

            //单词数量
            if (dto.getWordCount() >= 0) {
                // A negative word count leaves the count text blank.
                holder.countView.setText(String.format(ResourceUtil.getString(R.string.dictation_translation_total_word_count), dto.getWordCount()));
            }else{
                holder.countView.setText("");
            }

            //地点
            if(TextUtils.isEmpty(dto.getLocation())){
                holder.locationView.setVisibility(View.GONE);
            }else{
                holder.locationView.setText(dto.getLocation());
                holder.locationView.setVisibility(View.VISIBLE);
            }

            //修改默认标题
            if(dto.getStatus() != 2) {
                // Items whose status is not 2 get the suffix added to the title set above.
                holder.titleView.setText(dto.getDisplayText(true)+"(自动保存)");
            }

            // Types 0, 1 and 2 each get an icon. Any other type clears the image, so a recycled
            // row does not keep a previous icon.
            switch (dto.getType()) {
                case 0:
                    holder.typeIcon.setImageResource(R.drawable.icon_dictation_type_xiezuo_tiny);
                    break;
                case 1:
                    holder.typeIcon.setImageResource(R.drawable.icon_dictation_type_suibi_tiny);
                    break;
                case 2:
                    holder.typeIcon.setImageResource(R.drawable.icon_dictation_type_enterview_tiny);
                    break;
                default:
                    holder.typeIcon.setImageDrawable(null);
                    break;
            }
            holder.typeIcon.setVisibility(View.VISIBLE);
            // With showCreateTime set, the item id is formatted as a millisecond time; otherwise
            // the modification time is used.
            holder.dateView.setText(formatDate(showCreateTime ? dto.getId() : dto.getModTime()));

            // The title passes key -1, so no measurement is ever scheduled for it and matches
            // anywhere in the title are marked.
            highlightKeyword(holder.titleView, dto.getTitle(),-1);
            // The modification time is the cache key for the snippet. When the translation is
            // empty this returns at once, so comments shown in its place get no highlight.
            highlightKeyword(holder.translationView, dto.getTranslation(),dto.getModTime());
        }
        return convertView;
    }


    private  String formatDate(long time){
        String dateTime = "";
        // A new formatter is made on each call. Its output is month and day followed by 24-hour
        // hours and minutes.
        final SimpleDateFormat SDF_HHMM = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINESE);
        try {
            dateTime = SDF_HHMM.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    private void highlightKeyword(final TextView textView, final String text,final long key) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        //底层截断内容
        boolean exist = ellipsisCache.containsKey(key+searchKeyword);
        // Without a cached measurement the whole text counts as visible, so every match is marked
        // on the first bind.
        int maxCount = exist?ellipsisCache.get(key+searchKeyword):text.length();
        int startIndex = 0;
        int index = -1;
        // Both strings are lowercased so the search ignores case, and the indexes found are then
        // applied to the view's text.
        String lowText = text.toLowerCase();
        String lowSearchKey = searchKeyword.toLowerCase();

        while ((index = lowText.indexOf(lowSearchKey, startIndex)) >= 0) {
            //找到索引不能超过截至处
            if(index >= maxCount){
                break;
            }else{
                // The next search starts at the end of this match, so overlapping matches are not
                // marked: "aa" in "aaa" is marked once, at 0.
                startIndex = Math.min(index + searchKeyword.length(), text.length());
                //设置span
                Spannable word = new SpannableString(textView.getText());
                // Each pass builds a new SpannableString from the view's current text, which keeps
                // the spans from earlier passes, so every match stays marked.
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#000000"));
                BackgroundColorSpan background = new BackgroundColorSpan(Color.parseColor("#fff592"));
                word.setSpan(span, index, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(background, index, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(word);
            }
        }

        // The measurement is scheduled only for real keys that have not been cached yet.
        if(key >0 && !exist) {
            // Posting lets the measurement run after the text has been set, when getLayout can
            // describe it; a null layout falls back to the full length.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // If the row has since been bound to other text, the measurement is skipped
                    // and nothing is cached.
                    if (!TextUtils.equals(text, textView.getText())) {
                        return;
                    }
                    int maxCount = text.length();
                    Layout layout = textView.getLayout();
                    if(layout != null){
                        int lines = layout.getLineCount();
                        if(lines > 0){
                            // Only the last line is checked for ellipsis. With 120 characters and
                            // 30 of them ellipsized, maxCount becomes 90.
                            int ellipsisCount = layout.getEllipsisCount(lines - 1);
                            maxCount = text.length() - ellipsisCount;
                        }
                    }
                    ellipsisCache.put(key + searchKeyword, maxCount);
                    //超出后需要继续垫上搜索关键字
                    int count = textView.getText().length();
                    // The search starts at the visible length. Only a match that begins exactly
                    // there is restyled, with white text and a background of 0, which is fully
                    // transparent.
                    int index = text.toLowerCase().indexOf(searchKeyword.toLowerCase(), maxCount);
                    if (index < count && index == maxCount) {
                        int last = Math.min(index + searchKeyword.length(), count);
                        //设置span
                        Spannable word = new SpannableString(textView.getText());
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
                        BackgroundColorSpan background = new BackgroundColorSpan(0);
                        word.setSpan(span, index, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        word.setSpan(background, index, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(word);
                    }
                }
            });
        }
    }

    public void setShowCreateTime(boolean isCreateTime){
        this.showCreateTime = isCreateTime;
    }


    public class ViewHolder {
        TextView titleView;
        TextView translationView;
        TextView dateView;
        TextView locationView;
        TextView countView;
        ImageView typeIcon;
        ImageView checkIcon;
    }

    /**
     * Entries are dropped so that the next binds measure again.
     */
    public void clearCache() {
        if(ellipsisCache != null){
            ellipsisCache.clear();
        }
    }
}
