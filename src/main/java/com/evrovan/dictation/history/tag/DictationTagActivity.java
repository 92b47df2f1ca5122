/*
 * Shows the folder list, lets the user pick a folder, and hands the choice back to the caller as
 * the activity result under TAG_SELECT and TAG_NAME. The intent supplies the preselected id (-1
 * for all records, 0 for the default folder) and the mode. Move mode hides the all entry, turns
 * off long press and swipe menus, and changes the title. Folder lists and counts load off the main
 * thread through loadTags, which refreshes the header counts and the adapter. Creating, renaming
 * and deleting run on plain threads and then reload on the UI thread, and a successful sync also
 * triggers a reload.
 */
package com.evrovan.dictation.history.tag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.record.pages.SaveDialog;
import com.evrovan.dictation.widget.ConfirmDialog;
import com.evrovan.dictation.widget.DictationSelectItemView;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.SledogBaseActivity;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenu;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuLayout;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuListView;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.sync.core.SyncCallback;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.tagstore.TagRecord;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.tagstore.TagStore;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.ResourceUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件夹列表页
 */

public class DictationTagActivity extends SledogBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Request codes for the SaveDialog name editor; onActivityResult uses them to tell a new
     * folder from a rename.
     */
    private static final int CODE_NEW_TAG = 100;
    private static final int CODE_RENAME = 101;
    /**
     * MODE_MOVE comes from the TAG_MODE extra; it hides the all entry and turns off swipe menus
     * and long press.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_MOVE = 1;
    private int mode = MODE_NORMAL;
    /**
     * Id whose row starts checked: -1 selects the all entry, 0 the default folder, and any other
     * value a folder row.
     */
    private long selectedTagId = -1;
    /**
     * Set by startRename and read when the rename result returns; only values above zero lead to a
     * rename.
     */
    private long renamingTagId = -1;
    private DictationSelectItemView allTagItem;
    private DictationSelectItemView defaultTagItem;
    private View spliterView;
    private View headerView;
    private SwipeMenuListView tagListView;
    private TagListAdapter tagAdapter;
    /**
     * Latest count and folder load; starting a new load cancels it, so an older result cannot
     * overwrite a newer one.
     */
    private AsyncTask2<?> loadTask;
    private TagStore tagStore;
    private CacheDao recordStore;
    /**
     * Folders from the last finished load, used by isDuplicateName; null until the first load
     * completes.
     */
    private List<TagRecord> tags;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dictation_tag_layout);

        // The intent must be read first, because mode and selectedTagId shape the action bar, list
        // and header built next. The list view must exist before setupHeader inflates into it and
        // adds the header.
        readIntent();
        setupActionBar();
        setupListView();
        setupHeader();

        reload();

        registerObserver();
    }

    private void setupActionBar() {
        SledogActionBar actionBar = (SledogActionBar) findViewById(R.id.actionBar);
        actionBar.addMenuItem(R.drawable.ic_menu_add_folder_bg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DictationTagActivity.this, SaveDialog.class);
                intent.putExtra("Extra_Title", ResourceUtil.getString(R.string.dictation_tag_new));
                intent.putExtra("Extra_Hint", ResourceUtil.getString(R.string.dictation_tag_new_edit_title));
                intent.putExtra("Extra_Scene", ResourceUtil.getString(R.string.dictation_tag));
                // Passed to SaveDialog under Extra_length; startRename passes the same 9.
                intent.putExtra("Extra_length", 9);
                startActivityForResult(intent, CODE_NEW_TAG);
                LogHelper.log("25XJ");
            }
        });
        actionBar.setBackButton(R.drawable.ic_menu_back_bg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
            }
        });
        if (mode == MODE_MOVE) {
            actionBar.setTitle(R.string.dictation_tag_move_title);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
    }

    /**
     * Checks run in order: empty, already used by a loaded folder, then one of the two header
     * names. The first failure shows its toast and returns false. Renaming a folder to its current
     * name fails as a duplicate, because its own path is in tags.
     */
    private boolean validateName(final String newTag) {
        if (TextUtils.isEmpty(newTag)) {
            ToastHelper.showToast(R.string.dictation_tag_err_empty);
            return false;
        } else if (isDuplicateName(newTag)) {
            ToastHelper.showToast(R.string.dictation_tag_err_duplicate);
            return false;
        } else if (isReservedName(newTag)) {
            ToastHelper.showToast(R.string.dictation_tag_err_invalid);
            return false;
        }

        return true;
    }

    /**
     * Compares exactly against each folder path; before the first load tags is null, so every name
     * passes.
     */
    private boolean isDuplicateName(final String newTag) {
        if (tags != null) {
            for (TagRecord tag : tags) {
                if (TextUtils.equals(tag.path, newTag)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isReservedName(final String newTag) {
        return TextUtils.equals(newTag, ResourceUtil.getString(R.string.dictation_tag_name_all))
                || TextUtils.equals(newTag, ResourceUtil.getString(R.string.dictation_tag_name_default));
    }

    /**
     * The current name prefills the dialog; the id is kept until onActivityResult reads it for
     * CODE_RENAME.
     */
    private void startRename(final String oldTagName, long id) {
        Intent intent = new Intent(DictationTagActivity.this, SaveDialog.class);
        intent.putExtra("Extra_Input", oldTagName);
        intent.putExtra("Extra_Title", ResourceUtil.getString(R.string.dictation_tag_rename));
        intent.putExtra("Extra_Hint", ResourceUtil.getString(R.string.dictation_tag_new_edit_title));
        intent.putExtra("Extra_Scene", ResourceUtil.getString(R.string.dictation_tag));
        intent.putExtra("Extra_length", 9);
        startActivityForResult(intent, CODE_RENAME);

        renamingTagId = id;
    }

    /**
     * Deletes the folder and its records off the main thread, then reloads on the UI thread. If
     * the removed folder was the selected one, the selection falls back to the all entry (-1) and
     * a tag change is broadcast with the app name as title.
     */
    private void deleteTag(long tagId) {
        final long id = tagId;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                tagStore.deleteById(id);
                recordStore.deleteFolderRecords(id);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                        if (id == selectedTagId) {
                            selectedTagId = -1;
                            allTagItem.setChecked(true);
                            tagStore.broadcastTagChange(id, -1, ResourceUtil.getString(R.string.app_name));
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void setupHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.item_dictation_tag_header, tagListView, false);
        allTagItem = (DictationSelectItemView) headerView.findViewById(R.id.tag_all);
        // The checked state follows the id from the intent: -1 checks all, 0 checks default.
        allTagItem.setChecked(selectedTagId == -1);
        allTagItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("TAG_SELECT", -1l);
                // With no folders, the caller gets the app name as the title instead of the all
                // name.
                String title = tagAdapter != null && tagAdapter.getCount() > 0 ?
                        ResourceUtil.getString(R.string.dictation_tag_name_all) : ResourceUtil.getString(R.string.app_name);
                data.putExtra("TAG_NAME", title);
                setResult(RESULT_OK, data);
                finish();
                LogHelper.log("25QB");
            }
        });
        spliterView = headerView.findViewById(R.id.tag_spliter);

        defaultTagItem = (DictationSelectItemView) headerView.findViewById(R.id.tag_default);
        defaultTagItem.setChecked(selectedTagId == 0);
        defaultTagItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("TAG_SELECT", 0l);
                data.putExtra("TAG_NAME", defaultTagItem.getTitle());
                setResult(RESULT_OK, data);
                finish();
                LogHelper.log("25MR");
            }
        });

        // Move-mode visibility is set after the header is attached; applyResult overrides it
        // whenever the folder list comes back empty.
        tagListView.addHeaderView(headerView);

        allTagItem.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
        spliterView.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
    }

    private void setupListView() {
        tagListView = (SwipeMenuListView) findViewById(R.id.tag_listview);
        tagListView.setMenuCreator(new TagSwipeMenuCreator());
        tagListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Menu indices follow TagSwipeMenuCreator: 0 is rename, 1 the divider (ignored
                // here), 2 delete.
                final TagRecord tag = tagAdapter.getTag(position);
                switch (index) {
                    case 0:
                        startRename(tag.path, tag.id);
                        LogHelper.log("25ZHGM");
                        break;
                    case 2:
                        // The count comes from the adapter cache and is -1 if that row's count has
                        // not loaded yet. Only a positive count asks for confirmation; 0 or -1
                        // deletes at once.
                        final int count = tagAdapter.getCachedCount(tag.id);
                        if (count > 0) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog(tagListView);
                            confirmDialog.show(
                                    String.format(ResourceUtil.getString(R.string.item_tag_delete_title), tag.path),
                                    String.format(ResourceUtil.getString(R.string.item_tag_delete_message), count),
                                    ResourceUtil.getString(R.string.item_tag_delete_confirm),
                                    null,
                                    new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onConfirm(View view) {
                                            deleteTag(tag.id);
                                            LogHelper.log("25ZHSCQR");
                                        }

                                        @Override
                                        public void onCancel(View view) {
                                            LogHelper.log("25ZHSCQX");
                                        }
                                    });
                            LogHelper.log("25ZHSC");
                        } else {
                            deleteTag(tag.id);
                            LogHelper.log("25ZHSCQR");
                        }
                        break;
                }
                return false;
            }
        });
        tagListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                LogHelper.log("25ZH");
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
        // In move mode long press is off and swipe is disabled below, so rename and delete cannot
        // be reached there; item clicks still pick a folder.
        tagListView.setOnItemLongClickListener(mode == MODE_MOVE ? null : this);
        tagListView.setOnItemClickListener(this);
        tagListView.setSmoothScrollbarEnabled(true);
        tagListView.setAllowPulldown(false);
        tagListView.setSwipeSupport(mode != MODE_MOVE);
    }

    private void reload() {
        loadTags(false);
    }

    private void loadTags(boolean scroll2bottom) {
        // Cancel the running load so its onResult sees cancel and skips applying stale data.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // The stores are fetched lazily once and kept. deleteTag and the name handlers use them
        // too, so they rely on onCreate having called reload.
        if (tagStore == null) {
            tagStore = SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore();
        }
        if (recordStore == null) {
            recordStore = SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
        }
        final TaskScheduler scheduler = SystemHolder.getInstance().getComponent(TaskScheduler.class);

        loadTask = new AsyncTask2<Pair<Pair<Integer, Integer>, List<TagRecord>>>() {

            @Override
            protected void onResult(Pair<Pair<Integer, Integer>, List<TagRecord>> result, Throwable e, boolean cancel) {
                applyResult(result, e, cancel);
            }

            @Override
            protected Pair<Pair<Integer, Integer>, List<TagRecord>> compute() {
                return buildResult();
            }

            // Runs inside compute: it gets the counts for all records (-1) and for the default
            // folder (0), plus the sorted folder list.
            protected Pair<Pair<Integer, Integer>, List<TagRecord>> buildResult() {
                int all = recordStore.getCount(-1L);
                int def = recordStore.getCount(0L);

                List<TagRecord> tags = tagStore.listTags();
                if (tags != null) {
                    // 按 type 降序，type 相同时按 id 升序
                    Collections.sort(tags, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareTags((TagRecord) o1, (TagRecord) o2);
                        }

                        // For a type of 2 against 1, ret stays -1, so the higher type comes first.
                        // For equal types, ids 3 then 7 also leave -1, ids 7 then 3 return 1, and
                        // equal ids return 0.
                        public int compareTags(TagRecord tag1, TagRecord tag2) {
                            int ret = -1;
                            if (tag1.type <= tag2.type) {
                                if (tag1.type < tag2.type) {
                                    return 1;
                                } else if (tag1.id > tag2.id) {
                                    return 1;
                                } else if (tag1.id >= tag2.id) {
                                    ret = 0;
                                }
                            }
                            return ret;
                        }
                    });
                }
                return new Pair<Pair<Integer, Integer>, List<TagRecord>>(
                        new Pair<Integer, Integer>(all, def),
                        tags
                );
            }

            // A cancelled or null result changes nothing. The adapter is built once, on the first
            // result, with the selection from the intent; later loads only swap its list.
            protected void applyResult(Pair<Pair<Integer, Integer>, List<TagRecord>> result, Throwable e, boolean cancel) {
                if (!cancel && result != null) {
                    Pair<Integer, Integer> counts = result.first;
                    allTagItem.setCount(counts.first);
                    defaultTagItem.setCount(counts.second);
                    if (tagAdapter == null) {
                        tagAdapter = new TagListAdapter(scheduler, recordStore);
                        tagAdapter.setSelectedId(selectedTagId);
                        tagListView.setAdapter(tagAdapter);
                    }
                    // Kept for the duplicate name check.
                    tags = result.second;
                    tagAdapter.setTags(tags);
                    tagAdapter.notifyDataSetChanged();
                    // With no folders, the all entry and the divider are hidden and the default
                    // entry is shown checked, whatever the selection was.
                    if (tagAdapter.getCount() <= 0) {
                        allTagItem.setVisibility(View.GONE);
                        allTagItem.setChecked(false);
                        defaultTagItem.setChecked(true);
                        spliterView.setVisibility(View.GONE);
                    } else {
                        allTagItem.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
                        allTagItem.refresh();
                        spliterView.setVisibility(mode == MODE_NORMAL ? View.VISIBLE : View.GONE);
                    }
                    if (scroll2bottom) {
                        // Only the reload after creating a folder passes true, so the list moves
                        // toward its end once a folder is added.
                        tagListView.smoothScrollToPosition(tagAdapter.getCount());
                    }
                }
            }
        };

        scheduler.submit(loadTask);
    }

    private void registerObserver() {
        NotifyCallback notifyCallback = SystemHolder.getInstance().getComponent(NotifyCallback.class);
        SyncCallback syncObserver = new SyncCallback() {
            @Override
            public void onSyncFinished(boolean succ, boolean notify) {
                // Reloads after every successful sync; a failed sync leaves the list as it is.
                if (succ) {
                    reload();
                }
            }
        };
        notifyCallback.sync(syncObserver, true);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Missing extras default to the all entry and normal mode.
        selectedTagId = intent.getLongExtra("TAG_SELECT", -1);
        mode = intent.getIntExtra("TAG_MODE", MODE_NORMAL);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Folder rows come wrapped in SwipeMenuLayout. The id is the view tag the adapter set on
        // the inner item view, and the title is its displayed path. Other views are ignored, and
        // the header entries use their own click listeners.
        if (view != null && (view instanceof SwipeMenuLayout)) {
            long tagId = (long) ((SwipeMenuLayout) view).getContentView().getTag(R.id.tag_id);
            String tagPath = ((DictationSelectItemView) ((SwipeMenuLayout) view).getContentView()).getTitle();
            Intent data = new Intent();
            data.putExtra("TAG_SELECT", tagId);
            data.putExtra("TAG_NAME", tagPath);
            setResult(RESULT_OK, data);
            finish();
            LogHelper.log("25WJJ");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long press opens the same swipe menu as a swipe; this listener is registered only
        // outside move mode.
        if (view != null && (view instanceof SwipeMenuLayout)) {
            ((SwipeMenuLayout) view).openMenu();
            LogHelper.log("25ZH");
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Both dialogs return the typed name under Result_Text; a missing intent gives null,
            // which validateName rejects as empty.
            final String newTag = data == null ? null : data.getStringExtra("Result_Text");
            if (requestCode == CODE_NEW_TAG) {
                if (validateName(newTag)) {
                    final String name = newTag;
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            tagStore.addTag(name);

                            DictationTagActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // true scrolls the reloaded list toward its end.
                                    loadTags(true);
                                }
                            });
                        }
                    });
                    thread.start();
                }
            } else if (requestCode == CODE_RENAME) {
                LogHelper.log("25ZHGMQR");
                // Requires a real folder id: 0 (default) and -1 (no rename pending) are skipped.
                if (validateName(newTag) && renamingTagId > 0) {
                    final String name = newTag;
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            tagStore.insertSynced(renamingTagId, name);
                            tagStore.broadcastTagRemoved(renamingTagId, name);
                            DictationTagActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reload();
                                    ToastHelper.showToast("文件夹已修改");
                                }
                            });
                        }
                    });
                    thread.start();
                }
            }
        } else if (requestCode == CODE_RENAME) {
            // Only a cancelled rename is logged; a cancelled new folder needs no action.
            LogHelper.log("25ZHGMQX");
        }
    }
}
