/*
 * Shows the user's dictation records in a swipeable, pull-to-refresh list and drives the main
 * screen's actions on them: sorting, filtering by tag, searching, batch selection, moving,
 * deleting and starting new recordings. Data flows from a background query in loadData into a
 * cursor-backed adapter. Reloads come from sort and tab changes, tag picks returned through
 * onActivityResult, local broadcasts and tag-store callbacks, and they are deferred while the
 * screen is in the background. Opening a record or starting a recording first requests a runtime
 * permission, and the success handler decides what to open from pending fields set beforehand.
 * Pull-to-refresh requests storage permission, logs in if needed, then runs a list sync and an
 * upload in parallel and reports once both have finished.
 */
package com.evrovan.dictation.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.util.ToastHelper;
import com.evrovan.dictation.guide.GuideBluetoothActivity;
import com.evrovan.dictation.guide.GuideStartupActivity;
import com.evrovan.dictation.history.listener.LoginListener;
import com.evrovan.dictation.history.swipe.HistorySwipeMenuCreator;
import com.evrovan.dictation.history.navigation.SettingInfoNavigation;
import com.evrovan.dictation.history.search.DictationSearchLayout;
import com.evrovan.dictation.history.sort.SortPreference;
import com.evrovan.dictation.history.tag.DictationTagActivity;
import com.evrovan.dictation.history.widget.DictationBatchEdit;
import com.evrovan.dictation.history.widget.DictationEmptyTips;
import com.evrovan.dictation.history.widget.DictationFloatActionMenu;
import com.evrovan.dictation.history.widget.DictationTypeTabTitle;
import com.evrovan.dictation.history.widget.GuideMainPage;
import com.evrovan.dictation.history.widget.RefreshListView;
import com.evrovan.dictation.record.pages.PlayPage;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.update.UpdateCheckCallback;
import com.evrovan.dictation.update.UpdateDialog;
import com.evrovan.dictation.update.UpdateManager;
import com.evrovan.dictation.update.entity.UpdateVersionInfo;
import com.evrovan.dictation.widget.ConfirmDialog;
import com.evrovan.dictation.widget.DictationTabButton;
import com.evrovan.dictation.widget.ScrollDirectionListener;
import com.evrovan.dictation.widget.ProcessDialog;
import com.evrovan.dictation.widget.SledogActionBar;
import com.evrovan.dictation.widget.SledogMainActivity;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenu;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuLayout;
import com.evrovan.dictation.widget.swipemenulistview.SwipeMenuListView;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.bluetooth.BluetoothControl;
import com.evrovan.framework.bluetooth.BluetoothState;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.sync.TagSyncer;
import com.evrovan.framework.article.DictationItem;
import com.evrovan.framework.cache.store.CachePaths;
import com.evrovan.framework.notify.NotifyCallback;
import com.evrovan.framework.tagstore.TagChangeListener;
import com.evrovan.framework.tagstore.TagRepository;
import com.evrovan.framework.upload.AccountUploadRouter;
import com.evrovan.framework.upload.UploadResultListener;
import com.evrovan.framework.upload.UploadStore;
import com.evrovan.framework.passport.account.LoginCallback;
import com.evrovan.framework.sync.core.SyncCallback;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.DebugUtil;
import com.evrovan.framework.util.ViewUtils;
import com.evrovan.framework.util.AppUtils;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.framework.util.ResourceUtil;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.plus.SogouPlus;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * Implements the list's item click and long-click listeners itself; both ignore views that are not
 * swipe rows.
 */
public class HistoryListActivity extends SledogMainActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    // 历史记录列表
    private SwipeMenuListView listView;

    // 历史记录列表适配器
    private DictationHistoryAdapter adapter;

    // 自定义ActionBar
    private SledogActionBar actionBar;

    // 录音
    private DictationFloatActionMenu floatActionMenu;

    // 空视图
    private DictationEmptyTips emptyTips;

    // 空视图上布局层
    private View contentLayer;

    // 列表底部的网址提示
    private View footerView;
    /**
     * Fixed-position copy of the footer link, shown instead of footerView when the whole list fits
     * with enough room below it; onScroll and loadData switch between the two.
     */
    private View webUrlTips;

    // 切换Tab标签
    private DictationTypeTabTitle tabTitle;

    private DrawerLayout drawerLayout;
    private SettingInfoNavigation navigationView;

    // 加载任务
    private AsyncTask2<?> loadTask;
    // 数据改变广播接收者
    private BroadcastReceiver receiver;

    // loading窗口
    private ProcessDialog loadingDialog;

    /**
     * Filled lazily by getAccountManager. loginByAvatar, showLogoutDialog and showSyncResult read
     * the field directly and rely on an earlier getAccountManager call, which initNavigation makes
     * during onCreate.
     */
    private AccountDb accountManager;

    /**
     * Kept so onDestroy can remove the same instance from the tag store.
     */
    private TagChangeListener tagChangeListener;

    // 当前操作的记录id
    private List<Long> selectedIds = new ArrayList<>();

    /**
     * Counter and window start for countDebugClick; only that method reads or writes them.
     */
    private int clickCount = 0;
    private long firstClickTime = 0;

    /**
     * Null until the first setBatchEditMode call builds the bar and its buttons through
     * initBatchEdit; isBatchEditing treats null as not editing.
     */
    private DictationBatchEdit batchEditBar;
    private DictationTabButton moveButton;
    private DictationTabButton deleteButton;
    private TextView chooseAllView;
    /**
     * Also found lazily, in showSearch; loadData only updates it when it is non-null.
     */
    private DictationSearchLayout searchLayout;

    /**
     * syncErrorCode is written only by the upload result in syncData and is read by showSyncResult
     * as a bit mask. syncTransCount qualifies the Wi-Fi bit, and syncStepCount counts how many of
     * the two parallel sync steps have reported.
     */
    private int syncErrorCode;
    private int syncTransCount;
    private int syncStepCount;

    // 标记点击了记录，权限通过后打开
    private boolean openDetailPending;
    /**
     * Record chosen from the list or from search results, held here across the asynchronous
     * permission request and consumed by onRecordPermissionSuccess while openDetailPending is set.
     */
    private PendingDictation pendingDictation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so none of the views exist yet; the login branch defers its
        // work with a posted runnable, and the recording branch does not touch any view.
        handleLaunchIntent();
        setContentView(R.layout.activity_history_list_layout);

        // initListView must come before initFooter, which inflates the footer into listView and
        // adds a scroll listener to it.
        initListView(); // 记录列表
        initFooter();

        initActionBar();
        initDrawer();

        registerReceivers(); // 注册数据改变广播
        // Also finds emptyTips and contentLayer, which loadData's result handler uses, so it must
        // run before initSortType triggers the first load.
        initFloatActionMenu();

        // Reads the saved sort order and starts the first background load; tabType is still 0 and
        // selectedTagId is -1, so the first list covers all tags.
        initSortType();
        // List sync with no callback and no refresh spinner; unlike pull-to-refresh, it skips the
        // permission and login steps.
        sync(); // 每次进入页面，同步录音列表数据

        showGuide();
        initNavigation(); // 设置左侧边栏

        // checkInstallUpdate must come before checkNotificationPermission: it sets
        // installDialogShowing synchronously, which stops the notification dialog from stacking on
        // top of the forced install dialog.
        checkInstallUpdate();
        checkNotificationPermission();

        LogHelper.log("qd");
    }

    private void initListView() {
        listView = (SwipeMenuListView) findViewById(R.id.histoty_listview);
        listView.setMenuCreator(new HistorySwipeMenuCreator());
        // Swipe-menu buttons act on a single record: selectedIds is reset to that row's id, so the
        // tag picker result or the delete confirmation applies to it. Index 0 opens the tag
        // chooser in mode 1, index 2 asks before deleting, and any other index only reaches return
        // false.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final DictationItem wrapper = adapter.getRecord(position);
                selectedIds.clear();
                selectedIds.add(wrapper.getId());
                switch (index) {
                    // 标签
                    case 0:
                        Intent intent = new Intent(HistoryListActivity.this, DictationTagActivity.class);
                        intent.putExtra("TAG_SELECT", wrapper.getFolderId());
                        intent.putExtra("TAG_MODE", 1);
                        // The chosen tag comes back in onActivityResult under
                        // REQUEST_BATCH_CHANGE_TAG, which moves every id in selectedIds.
                        startActivityForResult(intent, REQUEST_BATCH_CHANGE_TAG);
                        LogHelper.log(longClickEdit ? "21CAYD" : "21ZHYD");
                        break;

                    // 删除
                    case 2:
                        LogHelper.log(longClickEdit ? "21CASC" : "21ZHSC");
                        new ConfirmDialog(actionBar).show(
                                ResourceUtil.getString(R.string.item_dictation_delete_title),
                                ResourceUtil.getString(R.string.item_dictation_delete_message),
                                ResourceUtil.getString(R.string.item_dictation_delete_confirm),
                                null,
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm(View view) {
                                        // Passes a copy because selectedIds can be cleared and
                                        // refilled by another swipe or batch action before the
                                        // background delete runs.
                                        deleteDictations(new ArrayList<>(selectedIds));
                                        LogHelper.log(longClickEdit ? "21CASCQR" : "21ZHSCQR");
                                    }

                                    @Override
                                    public void onCancel(View view) {
                                        LogHelper.log(longClickEdit ? "21CASCQX" : "21ZHSCQX");
                                    }
                                }
                        );
                        break;
                }

                return false;
            }
        });
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                DictationItem item = adapter.getRecord(position - 1);
                // Picks one of three log events from the row's status and flag, clears
                // longClickEdit because a swipe is not a long-press edit, and feeds the row id
                // into the debug counter; a null row skips all of this.
                if(item != null){
                    if(item.getStatus() == 1){
                        LogHelper.log("211");
                    } else if(item.getFlag() == 2){
                        LogHelper.log("213");
                    } else{
                        LogHelper.log("212");
                    }
                    longClickEdit = false;
                    countDebugClick(item.getId());
                }
            }

            @Override
            public void onMenuClose(int position) {
                // Closing the swipe menu also ends long-press attribution for later log events.
                longClickEdit = false;
            }
        });
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setSmoothScrollbarEnabled(true);
        // Pull-to-refresh goes through requestStoragePermission; on success,
        // onRequireStorageSuccess calls startSync, which logs in if needed before syncing.
        // loginFromAvatar is cleared so the login log event is attributed to the pull, not to the
        // avatar.
        listView.setRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshListView refreshListView) {
                if (getAccountService().isLoggedIn()) { // 已登录
                    LogHelper.log("23");
                } else { // 未登录
                    LogHelper.log("23DL");
                }

                loginFromAvatar = false;
                requestStoragePermission();
            }

            @Override
            public void onPullStateChanged(boolean canPull) {
                // Keeps the drawer locked while the list itself can take a downward drag, and
                // unlocks it otherwise.
                setDrawerEnabled(canPull);
            }
        });
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // Locks the drawer for the duration of a row swipe and unlocks it when the swipe
                // ends.
                setDrawerEnabled(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                setDrawerEnabled(true);
            }
        });

        tabTitle = (DictationTypeTabTitle) findViewById(R.id.history_tab_title);
        // Tab choices only matter in type sort (sortType 2), where tabType is passed to the query;
        // loadData hides the tab bar otherwise.
        tabTitle.setTabChooseListener(new DictationTypeTabTitle.TabChooseListener() {
            @Override
            public void onTabChosen(int type) {
                tabType = type;
                reload();
                LogHelper.log(type == 2 ? "24LXFT" : "24LXJS");
            }
        });
    }

    private void initFooter() {
        webUrlTips = findViewById(R.id.web_url_tips);
        webUrlTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(HistoryListActivity.this, "http://voice-notes.example");
            }
        });
        // Inflated with listView as parent but not attached, so the list's layout params apply;
        // addFooterView below attaches it.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_history_list_layout, listView, false);
        footerView.findViewById(R.id.footer_web_url_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(HistoryListActivity.this, "http://voice-notes.example");
            }
        });
        listView.addFooterView(footerView);

        // Only onScroll does work here. The direction callbacks are empty, and super.onScroll is
        // still called so the base listener keeps receiving scroll events.
        listView.setOnScrollListener(new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }

            /**
             * 滑动监听
             * @param view
             * @param firstVisibleItem 第一个可见项索引
             * @param visibleItemCount 可见项的项数
             * @param totalItemCount 总项数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // 列表位于顶部且有数据时
                if (firstVisibleItem == 0 && totalItemCount > 0) {
                    // 全部项可见，且最后一项到列表底部的空白大于90
                    if (firstVisibleItem + visibleItemCount >= totalItemCount
                            && (listView.getBottom() - canNavigate() >= ViewUtils.dpToPx(90))) {
                        // Reached only when the first row is at the top, every item including the
                        // footer is on screen, and at least 90 dp separate the last row's bottom
                        // from the list's bottom. Example: where 90 dp is 270 px, a list bottom of
                        // 1800 and canNavigate of 1500 leave 300 px, so the fixed link replaces
                        // the footer.
                        footerView.setVisibility(View.GONE);
                        webUrlTips.setVisibility(View.VISIBLE);
                    } else {
                        // Otherwise the footer inside the list carries the link. When the first
                        // visible item is not 0, neither view is touched, so the last choice
                        // stays.
                        footerView.setVisibility(View.VISIBLE);
                        webUrlTips.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 获取最后一条记录的底部位置
    public int canNavigate(){
        // Returns the bottom of the child just before the last attached one, or 0 when the list
        // has no children or only one. When the whole list fits, the last child is the footer, so
        // this is where the last record ends.
        int position = 0;
        if (listView != null && listView.getChildAt(0) != null) {
            View view = listView.getChildAt(listView.getChildCount() - 2);
            if (null != view) {
                position = view.getBottom();
            }
        }
        return position;
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                LogHelper.log("3"); // 打开抽屉
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * One lock flag shared by the pull state, row swipes, the float menu, search, batch edit and
     * the main guide; the most recent call decides the lock state.
     */
    private boolean drawerEnabled = true;

    /**
     * Only touches the DrawerLayout when the requested state differs from the cached one;
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores edge swipes until it is unlocked.
     */
    private void setDrawerEnabled(boolean enable) {
        if (drawerEnabled != enable) {
            if (enable) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            drawerEnabled = enable;
        }
    }

    /**
     * The two menu buttons map to record types 0 and 2, which are passed through
     * requestRecordPermission and stored as pendingRecordType until permission arrives; the menu
     * collapses without waiting for the result.
     */
    private void initFloatActionMenu() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.float_action_record_xiezuo:
                        requestRecordPermission(0);
                        floatActionMenu.collapse();
                        break;
                    case R.id.float_action_record_caifang:
                        requestRecordPermission(2);
                        floatActionMenu.collapse();
                        break;
                }
            }
        };
        floatActionMenu = (DictationFloatActionMenu) findViewById(R.id.record_btn);
        floatActionMenu.setOnMenuClickListener(onClickListener);
        floatActionMenu.setToggleMenuListener(new DictationFloatActionMenu.ToggleMenuListener() {
            @Override
            public void onToggled(boolean enable) {
                // An expanded float menu locks the drawer; collapsing the menu unlocks it.
                setDrawerEnabled(!enable);
            }
        });

        contentLayer = findViewById(R.id.content_layer);
        emptyTips = (DictationEmptyTips) findViewById(R.id.empty_view);
        // Starts with the folder-empty tips; loadData replaces them with the content or another
        // tips state when its first result arrives.
        emptyTips.showFolderEmptyTips();
    }

    // 3 秒内连续触发 5 次时执行调试操作
    private void countDebugClick(long dictationId) {
        // The window starts at the first counted call. A call 3000 ms or more later resets the
        // counter and is itself not counted, so the call after it opens a new window. Example:
        // calls at 0, 400, 900, 1500 and 2200 ms reach 5 and trigger the export, but a fifth call
        // at 3100 ms would drop the counter to 0 instead.
        if (clickCount == 0) {
            firstClickTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - firstClickTime >= 3000) {
                clickCount = 0;
                return;
            }
        }

        clickCount ++;
        if (clickCount == 5) {
            clickCount = 0;
            // Exports the folder built from the current data directory, a slash and the record id,
            // then resets nothing else.
            DebugUtil.export(getAccountManager().getCurrentDataDir() + "/" + dictationId, getApplicationContext());
            ToastHelper.showToast("You Got It");
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one layer per press in this order: drawer, expanded float menu, batch edit,
        // search. While the guide overlay is visible, back does nothing at all; only when none of
        // these apply does the activity handle back normally.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (floatActionMenu != null && floatActionMenu.isExpanded()) {
            floatActionMenu.collapse();
        } else if (isBatchEditing()) {
            setBatchEditMode(false);
        } else if (isSearching()) {
            showSearch(false);
        } else if (!isGuideShowing()) {
            super.onBackPressed();
        }
    }

    private void startRecord(int index) {
        // -1 stands for the all-tags view, so new recordings go to tag 0 there; any other
        // selection becomes the recording's tag.
        long tagId = selectedTagId == -1 ? 0 : selectedTagId;
        switch (index) {
            case 0:
                LogHelper.log("12");
                startActivity(buildRecordIntent(0, tagId));
                // In type sort, the tab switches to match the new recording's type (0 here, 2
                // below), so the next reload shows it; index 1 leaves the tab alone.
                if (sortType == 2) {
                    tabType = 0;
                }
                break;
            case 1:
                LogHelper.log("11");
                startActivity(buildRecordIntent(1, tagId));
                break;
            case 2:
                LogHelper.log("13");
                // Type 2 goes straight to recording only when the Bluetooth guide was shown before
                // or an enabled adapter with bonded devices is found; otherwise the guide activity
                // receives the tag id instead.
                if(AppSettings.isGuideBluetoothPoped() || isBluetoothReady()){
                    startActivity(buildRecordIntent(2, tagId));
                } else {
                    Intent intent_blue = new Intent(this, GuideBluetoothActivity.class);
                    intent_blue.putExtra("dictation_tag_id", tagId);
                    startActivity(intent_blue);
                }

                if (sortType == 2) {
                    tabType = 2;
                }
                break;
        }
    }

    private boolean isBluetoothReady(){
        // A null state checker counts as not ready.
        BluetoothState state = SystemHolder.getInstance().getComponent(BluetoothControl.class).createStateChecker();
        if(state != null && state.isEnabled() && state.hasBondedDevices()){
            return true;
        }

        return false;
    }

    /**
     * Mode 1 is the new-recording mode, also used by the launcher path in
     * onRecordPermissionSuccess; modes 2 and 3 are used there to reopen existing records.
     */
    private Intent buildRecordIntent(int type, long tagId) {
        Intent intent = new Intent(this, RecordPage.class);
        intent.putExtra("mode", 1);
        intent.putExtra("record_type", type);
        intent.putExtra("dictation_tag_id", tagId);
        return intent;
    }

    /**
     * Request codes for the tag chooser: 110 returns a new list filter, and 111 returns a target
     * tag for moving selectedIds. onActivityResult tells them apart.
     */
    private static final int REQUEST_CHOOSE_TAG = 110;
    private static final int REQUEST_BATCH_CHANGE_TAG = 111;

    /**
     * Routes PermissionGen results to the annotated methods. 1100 covers storage plus microphone
     * for recording and for opening records; 1101, below, covers storage only and is used for
     * sync.
     */
    private static final int AUDIO_PERMISSION_REQUEST_CODE = 1100;

    /**
     * Set by a long press and cleared when a swipe menu opens or closes; only used to choose which
     * log event a swipe action or move reports.
     */
    private boolean longClickEdit = false;
    /**
     * Tells startSync which log event to record after login; it is true only when the login came
     * from the avatar in the drawer.
     */
    private boolean loginFromAvatar = false;

    private final int syncStepTotal = 2;

    /**
     * 0, 1 and 2 match the popup items: modified time, created time and file type. The value is
     * saved through SortPreference whenever the popup changes it.
     */
    private int sortType = 0; // 记录展示顺序
    private int tabType = 0; // 标记类型tab标签（仅 sortType 为 2 时有效）
    /**
     * -1 means the all-tags view and is restored after logout, on account change and after a sync
     * that followed a fresh login; tag 0 is treated like -1 for the empty state and for log
     * choices.
     */
    private long selectedTagId = -1; // 标记分类标签id

    private void initActionBar() {
        actionBar = (SledogActionBar) findViewById(R.id.actionBar);
        actionBar.addMenuItem(R.drawable.ic_search_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(true);
            }
        });

        String[] items = new String[]{"按修改时间排序", "按创建时间排序", "按文件类型排序"};
        // The saved sort order selects the highlighted popup item, so it must match the 0, 1, 2
        // indices of items.
        int position = SortPreference.getSortType(0);
        actionBar.addMenuItemWithPopup(R.drawable.ic_more_bg, "编辑", 7, items, position, new SledogActionBar.MenuItemListener() {
            @Override
            public void onItemSelected(int item) {
                // Special item values: -100 is a tap on the tag entry and -1 starts batch edit.
                // Values 0 to 2 pick the sort order, and type sort also resets the tab to 0.
                switch (item) {
                    // 点击分类标签
                    case -100:
                        LogHelper.log("24");
                        break;

                    // 点击批量编辑
                    case -1:
                        if(!isBatchEditing()) {
                            setBatchEditMode(true);
                        }
                        break;

                    // 修改时间
                    case 0:
                        sortType = 0;
                        LogHelper.log("24XG");
                        break;

                    // 创建时间
                    case 1:
                        sortType = 1;
                        LogHelper.log("24CJ");
                        break;

                    // 文件类型
                    case 2:
                        sortType = 2;
                        tabType = 0;
                        LogHelper.log("24LX");
                        break;
                }
                // Runs for every selection, including -100 and -1, so those also re-save the
                // unchanged sort order and reload the list.
                SortPreference.setSortType(sortType);
                reload();
            }
        });

        actionBar.setTitleAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 asks the tag screen to pick a filter; its answer comes back under
                // REQUEST_CHOOSE_TAG and replaces selectedTagId.
                Intent intent = new Intent(HistoryListActivity.this, DictationTagActivity.class);
                intent.putExtra("TAG_SELECT", selectedTagId);
                intent.putExtra("TAG_MODE", 0);
                startActivityForResult(intent, REQUEST_CHOOSE_TAG);
                overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
                LogHelper.log("25");
            }
        });

        actionBar.setBackButton(R.drawable.ic_menu_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        // Marks the menu button with a new-item badge until the help entry in the drawer is
        // opened.
        if (AppSettings.isGuideHelpDocsUnread()) {
            actionBar.showNewTips();
        }
    }

    private void initBatchEdit() {
        // Builds the batch bar once. Every button works on the visible scope: the current tab in
        // type sort, or -1 for all rows otherwise. Move and delete do nothing while that scope has
        // no selection.
        batchEditBar = (DictationBatchEdit) findViewById(R.id.batch_edit);
        batchEditBar.findViewById(R.id.action_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBatchEditMode(false);
                LogHelper.log("24BJWC");
            }
        });
        chooseAllView = (TextView) batchEditBar.findViewById(R.id.action_choose_all);
        chooseAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chooseAll is true when the button offers select-all and false when it offers to
                // clear. The adapter applies that value to the scope, and then the labels and
                // buttons are recomputed.
                LogHelper.log(chooseAll ? "24BJQX" : "24BJQXQX");
                int pos = sortType == 2 ? tabType : -1;
                adapter.selectAllOfType(chooseAll, pos);
                updateBatchEditState();
            }
        });
        moveButton = (DictationTabButton) batchEditBar.findViewById(R.id.action_move);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = sortType == 2 ? tabType : -1;
                if (adapter.countSelected(pos) > 0) {
                    moveSelected();
                    LogHelper.log("24BJYD");
                }
            }
        });
        deleteButton = (DictationTabButton) batchEditBar.findViewById(R.id.action_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = sortType == 2 ? tabType : -1;
                if (adapter.countSelected(pos) > 0) {
                    deleteSelected();
                    LogHelper.log("24BJSC");
                }
            }
        });
    }

    private void moveSelected() {
        // Copies the adapter's selection into selectedIds before opening the tag chooser, because
        // onActivityResult reads selectedIds to know what to move; unlike the single-row path, no
        // current tag is passed.
        selectedIds.clear();
        int currentPosition = (sortType == 2 ? tabType : -1);
        for (Long selectedId : adapter.getSelectedIds(currentPosition)) {
            selectedIds.add(selectedId);
        }

        Intent intent = new Intent(this, DictationTagActivity.class);
        intent.putExtra("TAG_MODE", 1);
        startActivityForResult(intent, REQUEST_BATCH_CHANGE_TAG);
    }

    private void deleteSelected() {
        selectedIds.clear();
        int currentPosition = (sortType == 2 ? tabType : -1);
        for (Long selectedId : adapter.getSelectedIds(currentPosition)) {
            selectedIds.add(selectedId);
        }

        // The title is formatted with the number of selected records, for example 3 when three
        // rows are checked.
        new ConfirmDialog(actionBar).show(
                String.format(ResourceUtil.getString(R.string.item_batch_delete_title), selectedIds.size()),
                ResourceUtil.getString(R.string.item_batch_delete_message),
                ResourceUtil.getString(R.string.item_batch_delete_confirm),
                null,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(View view) {
                        deleteDictations(new ArrayList<>(selectedIds));
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }
        );
    }

    // 标记是否处于批量编辑状态
    private boolean isBatchEditing() {
        return batchEditBar != null && batchEditBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Starts true, so the first tap selects everything; updateBatchEditState keeps the flag in
     * step with the selection.
     */
    private boolean chooseAll = true;
    private void setBatchEditMode(boolean isEdit) {
        // The first use builds the bar; later calls reuse it.
        if (batchEditBar == null) {
            initBatchEdit();
        }

        if (isEdit) {
            batchEditBar.setVisibility(View.VISIBLE);
            // The action bar and float menu become invisible rather than gone, so they keep their
            // layout space while the batch bar is shown.
            actionBar.setVisibility(View.INVISIBLE);
            floatActionMenu.setVisibility(View.INVISIBLE);
            chooseAllView.setText("全选");
            LogHelper.log("24BJ");
        } else {
            batchEditBar.setVisibility(View.INVISIBLE);
            actionBar.setVisibility(View.VISIBLE);
            floatActionMenu.setVisibility(View.VISIBLE);
        }

        // Selections are cleared on both entry and exit, so batch edit starts empty and leaves no
        // checked rows behind.
        adapter.selectAllOfType(false, -1);
        adapter.setSelectionMode(isEdit);

        // While editing, row swipes, pull-to-refresh and the drawer are all turned off; leaving
        // batch edit turns them back on.
        listView.setSwipeSupport(!isEdit);
        listView.setAllowPulldown(!isEdit);
        setDrawerEnabled(!isEdit);
    }

    private void updateBatchEditState() {
        // Counts selections in the visible scope and compares the count with adapter.getCount().
        // Example: with 4 rows and 4 checked, the clear label is shown and chooseAll is false;
        // with 3 of 4 checked, select-all is shown and chooseAll is true. An empty list disables
        // the button entirely.
        int currentPosition = (sortType == 2 ? tabType : -1);
        int checkedCount = adapter.countSelected(currentPosition);
        boolean canEdit = checkedCount > 0;
        moveButton.setEnable(canEdit);
        deleteButton.setEnable(canEdit);
        if (adapter.getCount() <= 0) {
            chooseAll = true;
            chooseAllView.setText("全选");
            chooseAllView.setClickable(false);
            chooseAllView.setEnabled(false);
            chooseAllView.setTextColor(ResourceUtil.getColor(R.color.tab_text_disable));
        } else {
            if (checkedCount >= adapter.getCount()) {
                chooseAll = false;
                chooseAllView.setText("取消全选");
                chooseAllView.setClickable(true);
                chooseAllView.setEnabled(true);
                chooseAllView.setTextColor(Color.WHITE);
            } else {
                chooseAll = true;
                chooseAllView.setText("全选");
                chooseAllView.setClickable(true);
                chooseAllView.setEnabled(true);
                chooseAllView.setTextColor(Color.WHITE);
            }
        }
    }

    private void showSearch(boolean show) {
        if (searchLayout == null) {
            // Found and wired on first use. The create-time flag mirrors sort order 1 here, and
            // loadData keeps it current afterwards.
            searchLayout = (DictationSearchLayout) findViewById(R.id.search_layout);
            searchLayout.setShowCreateTime(sortType == 1);
            searchLayout.setResultClickListener(new DictationSearchLayout.OnResultClickListener() {
                @Override
                public void onResultClick(DictationItem wrapper, String keyword) {
                    // Opening a search hit uses the same permission route as a list tap: the
                    // record and the typed keyword are parked in pendingDictation, and the
                    // playback page receives the keyword.
                    openDetailPending = true;

                    long dictationId = wrapper.getId();
                    int recordType = wrapper.getType();
                    int sourceType = wrapper.getFlag();
                    int pageAction = wrapper.getStatus();
                    double lastPercent = wrapper.getProgress();
                    pendingDictation = new PendingDictation(dictationId, recordType, sourceType, pageAction, lastPercent, keyword);
                    requestRecordPermission(-1);

                    LogHelper.log("26DJJG");
                }

                @Override
                public void onCancel() {
                    // The hide is posted with a 100 ms delay, so the search layout is still
                    // visible when onCancel returns.
                    searchLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSearch(false);
                        }
                    }, 100);
                    LogHelper.log("26QX");
                }
            });
        }

        if (show) {
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setSortType(sortType);
            LogHelper.log("26");
        } else {
            searchLayout.setVisibility(View.GONE);
            // Hiding drops the previous results, so reopening search starts blank.
            searchLayout.clearResults();
        }

        searchLayout.setFocus(show);
        // Search locks the drawer; closing search unlocks it.
        setDrawerEnabled(!show);
    }

    private boolean isSearching() {
        return searchLayout != null && searchLayout.getVisibility() == View.VISIBLE;
    }

    private void updateTitle() {
        // Only the all-tags view needs a computed title; a selected tag's title is set from its
        // name in onActivityResult or the tag listener.
        if (selectedTagId == -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts tags off the main thread, then rechecks selectedTagId on the UI
                    // thread because a tag may have been picked while counting. With at least one
                    // tag, the all-tags title is shown; otherwise the default-tag title is shown.
                    int count = SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore().countTags();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 依然是全部分类列表
                            if (selectedTagId == -1) {
                                if (count > 0) {
                                    actionBar.setTitle(R.string.dictation_tag_name_all);
                                } else {
                                    actionBar.setTitle(R.string.dictation_tag_name_default);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public void openDrawer() {
        // Both drawer helpers check the drawer state first, so repeated calls do nothing extra.
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    //设置侧边栏
    private void initNavigation(){
        navigationView = (SettingInfoNavigation) findViewById(R.id.nav_view);
        navigationView.setNavigationSelectListener(new SettingInfoNavigation.NavigationSelectListener() {
            @Override
            public void onNavigationSelected(View view) {
                // The update, logout and default entries close the drawer. The help entry also
                // clears the action bar's new-item badge, and the avatar entry closes the drawer
                // only when a login starts.
                switch (view.getId()){
                    // 点击头像，登录用户
                    case R.id.item_account_name:
                        loginByAvatar();
                        break;

                    // 点击新手帮助
                    case R.id.help_settings_entry:
                        closeDrawer();
                        if(actionBar != null){
                            actionBar.hideNewTips();
                        }
                        break;

                    // 检查版本更新
                    case R.id.item_account_check_update:
                        checkUpdate();
                        closeDrawer();
                        break;

                    // 退出
                    case R.id.item_account_logout:
                        showLogoutDialog();
                        closeDrawer();
                        break;

                    default:
                        closeDrawer();
                        break;
                }
            }
        });

        // Fills the drawer's account section from the current account; it is refreshed again after
        // logout and on account-change broadcasts.
        navigationView.refreshUserInfo(getAccountManager());
    }

    //登录用户
    private void loginByAvatar(){
        // Does nothing when already logged in. The login itself happens in startSync after storage
        // permission is granted, and its log event is chosen from loginFromAvatar.
        if (!accountManager.isLoggedIn()) {
            LogHelper.log("31");
            loginFromAvatar = true;
            requestStoragePermission();

            closeDrawer();
        }
    }

    //检查版本更新
    private void checkUpdate() {
        // Shows a loading dialog until the check reports. The result is handled after a 300 ms
        // post on the action bar, which also runs it on the UI thread.
        showLoading(ResourceUtil.getString(R.string.update_check_working));

        UpdateManager.getInstance().checkForUpdate(new UpdateCheckCallback() {
            @Override
            public void onCheckResult(final int result, final UpdateVersionInfo verInfo) {
                actionBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Results 1 and -5 mean there is no newer version; 0 with version info
                        // offers the update. Any other result, or 0 without info, is shown as a
                        // network error.
                        if (result == 1 || result == -5) {
                            ToastHelper.showToast(R.string.update_no_new_version);
                        } else if (result == 0 && verInfo != null) {
                            final String apkPath = UpdateManager.getInstance().getAutoInstallPath();
                            final UpdateVersionInfo localVerInfo = UpdateManager.getInstance().getLatestUpdateInfo();
                            // Counts as already downloaded only when the auto-install file exists
                            // and the saved latest info has exactly the same version string as the
                            // check returned; the button text and the confirm action follow from
                            // that.
                            final boolean hasDownloaded = !TextUtils.isEmpty(apkPath)
                                    && FileUtils.isFile(apkPath)
                                    && localVerInfo != null
                                    && TextUtils.equals(localVerInfo.version, verInfo.version);
                            String buttonText = ResourceUtil.getString(
                                    hasDownloaded ? R.string.update_dialog_btn_install
                                            : R.string.update_dialog_btn_download);
                            HistoryListActivity.this.showUpdateDialog(verInfo, false, buttonText, new UpdateDialog.ActionListener() {
                                @Override
                                public void onConfirm(View v, boolean isChecked) {
                                    if (hasDownloaded) {
                                        AppUtils.installApk(HistoryListActivity.this, apkPath);
                                    } else {
                                        AppUtils.openUrl(
                                                HistoryListActivity.this,
                                                verInfo.downloadUrl
                                        );
                                        ToastHelper.showToast(R.string.update_dialog_start_download);
                                        LogHelper.log("36XZ");
                                    }
                                }

                                @Override
                                public void onCancel(View v, boolean isChecked) {
                                    LogHelper.log("36QX");
                                }
                            });
                        } else {
                            ToastHelper.showToast(R.string.update_err_net);
                        }
                    }
                }, 300);
            }
        });

        LogHelper.log("36");
    }

    private void showUpdateDialog(UpdateVersionInfo verInfo, boolean isForce, String buttonString,
                   UpdateDialog.ActionListener listener) {
        // Does nothing for null info. An empty title falls back to a formatted default containing
        // the version, and an empty message falls back to a default text.
        if (verInfo != null) {
            String updatetitle = verInfo.updatetitle;
            String title = TextUtils.isEmpty(updatetitle)
                    ? ResourceUtil.getFormattedString(R.string.update_dialog_title_default, verInfo.version)
                    : updatetitle;

            String updateinfo = verInfo.updateinfo;
            String message = TextUtils.isEmpty(updateinfo)
                    ? ResourceUtil.getString(R.string.update_dialog_msg_default)
                    : updateinfo;

            new UpdateDialog(actionBar).show(
                    title,
                    message,
                    buttonString,
                    isForce,
                    listener
            );
        }
    }

    /**
     * Set before the forced install dialog is posted and cleared when either of its buttons is
     * used; checkNotificationPermission skips its dialog while this is true.
     */
    private boolean installDialogShowing = false;

    private void checkInstallUpdate(){
        // Offers a forced install only when auto-download is on, the downloaded file exists, its
        // saved version info exists, the user has not ignored that version, and
        // compareVersionNames finds it newer than the running app. Example: running 2.3.1 with 2.4
        // downloaded compares 3 against 4 in the second segment and shows the dialog.
        if(AppSettings.isUpdateAutoDownloadApk()){
            final String apkPath = UpdateManager.getInstance().getAutoInstallPath();
            if(!TextUtils.isEmpty(apkPath)
                    && FileUtils.isFile(apkPath)){
                final UpdateVersionInfo info = UpdateManager.getInstance().getLatestUpdateInfo();

                if(info != null
                        && !AppSettings.isUpdateIgnoredVersion(info.version)){
                    String currentVersionName = SystemHolder.getInstance().getAppInfo().getVersionName();
                    if(currentVersionName != null
                            && compareVersionNames(currentVersionName, info.version) < 0){
                        installDialogShowing = true;

                        actionBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(info, true, ResourceUtil.getString(R.string.update_dialog_btn_install), new UpdateDialog.ActionListener() {
                                    @Override
                                    public void onConfirm(View v, boolean isChecked) {
                                        AppUtils.installApk(HistoryListActivity.this, apkPath);

                                        // Checking the box, with either button, stores this
                                        // version as ignored, so later launches skip it.
                                        if(isChecked){
                                            AppSettings.setUpdateIgnoredVersion(info.version);
                                        }
                                        LogHelper.log("44SJAZ");

                                        installDialogShowing = false;
                                    }

                                    @Override
                                    public void onCancel(View v, boolean isChecked) {
                                        if(isChecked){
                                            AppSettings.setUpdateIgnoredVersion(info.version);
                                        }
                                        LogHelper.log("44SJQX");

                                        installDialogShowing = false;
                                    }
                                });
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    private static int compareVersionNames(String a, String b) {
        // Splits on dots and compares segment by segment, padding the shorter name with "0"
        // segments, so 1.2 equals 1.2.0. Returns the first non-zero difference, which is positive
        // when a is newer.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            // Keeps a segment's leading digits without leading zeros: "10b" gives "10", "007"
            // gives "7", and "beta" gives an empty string.
            String da = sa.replaceAll("\\D.*", "").replaceFirst("^0+", "");
            String db = sb.replaceAll("\\D.*", "").replaceFirst("^0+", "");
            // A shorter digit string is the smaller number, so length decides first and equal
            // lengths compare as text; no integer parsing is involved. Example: 1.10 against 1.9
            // gives 2 - 1 = 1 at the second segment, so 1.10 is newer. Equal numbers fall back to
            // the whole segments, so 2a sorts before 2b.
            int c = da.length() != db.length() ? da.length() - db.length() : da.compareTo(db);
            if (c == 0) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void checkNotificationPermission(){
        // Any exception while reading the notification state is printed and otherwise ignored, so
        // the check cannot abort onCreate.
        try{
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(SystemHolder.getInstance().getContext());
            if(!notificationManagerCompat.areNotificationsEnabled()){
                long now = System.currentTimeMillis();
                long lastTime = PreferenceUtil.getLong("Set_Get_Notification_Permission_Time", 0L);
                // Asks at most once per 7 days; 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which
                // still fits in an int. The timestamp is saved before the dialog is shown, so a
                // dismissed dialog still starts a new week. Nothing is saved while the install
                // dialog blocks this one.
                if(now - lastTime > 7 * 24 * 60 * 60 * 1000 && !installDialogShowing){
                    PreferenceUtil.putLong("Set_Get_Notification_Permission_Time", now);

                    actionBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNotificationDialog();
                        }
                    }, 300);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showNotificationDialog(){

        String title = ResourceUtil.getString(R.string.permission_notification_title);
        String content = ResourceUtil.getString(R.string.permission_notification_content);
        String okText = ResourceUtil.getString(R.string.permission_notification_ok);

        new ConfirmDialog(actionBar).show(
                title,
                content,
                okText,
                null,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(View v) {
                        try {
                            // Confirming opens this app's system settings page, addressed by its
                            // package name; a failure to start it is only printed.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel(View v) {

                    }
                }
        );
    }

    //退出
    private void showLogoutDialog(){
        new ConfirmDialog(actionBar).show(
                ResourceUtil.getString(R.string.account_logout_alert_title),
                ResourceUtil.getString(R.string.account_logout_alert_msg),
                ResourceUtil.getString(R.string.account_logout_alert_button_ok),
                null,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(View v) {
                        LogHelper.log("35Y");

                        // After logout, the drawer shows the logged-out state, the filter returns
                        // to all tags and the title is recomputed.
                        accountManager.logout();
                        navigationView.refreshUserInfo(getAccountManager());

                        selectedTagId = -1;
                        updateTitle();
                    }

                    @Override
                    public void onCancel(View v) {
                        LogHelper.log("35N");
                    }
                }
        );

        LogHelper.log("35");
    }

    /**
     * Set only by handleLaunchIntent; makes the next recording-permission success open a new
     * recording directly instead of through startRecord.
     */
    private boolean launchRecord = false;

    private void handleLaunchIntent(){
        // An extra value of 1 asks for recording straight from launch.
        if (getIntent().getIntExtra("launcher_jump_page", 0) == 1) {
            if (AppSettings.isForceLogin() && !isLoggedIn()) { // 先引导登录
                // Logged-out users under forced login get the login route first. The 10 ms post
                // lets onCreate finish building views before requestStoragePermission can lead
                // into startSync, which uses listView.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestStoragePermission();
                    }
                }, 10);
            } else { // 录音
                // When other activities sit below this one in the task, this instance finishes but
                // still continues below to request permission for the recording.
                if (!isTaskRoot()) {
                    finish();
                }

                // Defaults to type 2 when the launcher omits the type.
                int recordType = getIntent().getIntExtra(
                        "record_type",
                        2
                );

                launchRecord = true;
                requestRecordPermission(recordType);
                LogHelper.log(recordType == 2 ? "42FTTB" : "42JSTB");
            }
        }
    }

    /**
     * Record type waiting for permission; -1 marks a request made to open an existing record
     * rather than to record.
     */
    private int pendingRecordType;

    @PermissionSuccess(requestCode = AUDIO_PERMISSION_REQUEST_CODE)
    public void onRecordPermissionSuccess() {
        // 点击详情，跳转到编辑页面
        if (openDetailPending) {
            // Cases are tried in order: a pending record open, then a launcher recording, then a
            // float-menu recording. openDetailPending and launchRecord are cleared before acting,
            // so a later grant does not repeat them.
            openDetailPending = false;

            // pageAction 1 reopens the record in RecordPage mode 2, pageAction 3 reopens it in
            // mode 3 without starting immediately, and any other value opens the playback page.
            if (pendingDictation.pageAction == 1) {
                Intent intent = new Intent(HistoryListActivity.this, RecordPage.class);
                // The pending record's id travels under the "date" extra here, and also when
                // passed to PlayPage.createIntent.
                intent.putExtra("date", pendingDictation.date);
                intent.putExtra(
                        "mode",
                        2
                );
                intent.putExtra(
                        "record_type",
                        pendingDictation.recordType
                );
                startActivity(intent);
            } else if (pendingDictation.pageAction == 3) {
                Intent intent = new Intent(HistoryListActivity.this, RecordPage.class);
                intent.putExtra("date", pendingDictation.date);
                intent.putExtra(
                        "mode",
                        3
                );
                intent.putExtra(
                        "record_type",
                        pendingDictation.recordType
                );
                intent.putExtra(
                        "record_immediate",
                        false
                );
                startActivity(intent);
            } else {
                Intent intent = PlayPage.createIntent(HistoryListActivity.this, pendingDictation.date);
                intent.putExtra(
                        "record_type",
                        pendingDictation.recordType
                );
                intent.putExtra(
                        "keyword",
                        pendingDictation.keyword
                );

                // For any source type other than 2, the playback page is also told to continue
                // transcription from lastPercent.
                if (pendingDictation.sourceType != 2) {
                    intent.putExtra(
                            "should_batch_trans",
                            true
                    );
                    intent.putExtra("lastPercent", pendingDictation.lastPercent);
                }
                LogHelper.log("22");
                startActivity(intent);
            }
        } else if (launchRecord) { // 录音
            launchRecord = false;

            Intent intent = new Intent(this, RecordPage.class);
            intent.putExtra("mode", 1);
            intent.putExtra("record_type", pendingRecordType);
            startActivityIfAllowed(intent);
        } else if (pendingRecordType >= 0) { // 录音
            // Goes through startRecord, which applies the tag, the Bluetooth guide check and the
            // tab switch.
            startRecord(pendingRecordType);
        }
    }

    @PermissionFail(requestCode = AUDIO_PERMISSION_REQUEST_CODE)
    public void onRecordPermissionFail() {
        ToastHelper.showToast(R.string.permission_fail_audio_storage);
    }

    private void requestRecordPermission(int item) {
        // Stores the item before asking, because the grant arrives later through the annotated
        // success method and only this field carries the choice.
        pendingRecordType = item;
        PermissionGen.needPermission(this, AUDIO_PERMISSION_REQUEST_CODE, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to PermissionGen, which calls the method annotated with the
        // matching request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //=================权限获取存储权限===================
    // 存储权限标记
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1101;

    /**
     * Guards startSync against overlapping runs. It is set once login has resolved, and cleared by
     * stopRefresh or when both sync steps finish.
     */
    private boolean isSyncing = false;

    @PermissionSuccess(requestCode = STORAGE_PERMISSION_REQUEST_CODE)
    public void onRequireStorageSuccess() {
        // Pull-to-refresh, avatar login, launch under forced login, a touch under forced login and
        // an authentication error in the sync result all arrive here once storage permission is
        // granted.
        startSync();
    }

    @PermissionFail(requestCode = STORAGE_PERMISSION_REQUEST_CODE)
    public void onRequireStorageFail() {
        ToastHelper.showToast(R.string.permission_fail_storage);
        // Denied storage also ends the refresh spinner started by the pull.
        stopRefresh();
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        PermissionGen.needPermission(this, STORAGE_PERMISSION_REQUEST_CODE, new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        });
    }

    /**
     * 停止刷新
     */
    private void stopRefresh() {
        // Clearing isSyncing here lets the next pull start a new sync.
        isSyncing = false;
        listView.stopRefreshing();
    }

    /**
     *
     * @param task runnable线程
     * @param delay 延迟（毫秒）
     */
    private void postToList(Runnable task, long delay) {
        // Posting on the list view runs background callbacks on the UI thread after the given
        // delay.
        listView.postDelayed(task, delay);
    }

    /* 刷新列表-如果已获取到存储权限 */
    private void startSync() {
        if (!isSyncing) { // 未标记
            // onLoginEvent reports true only when a login was just performed, and false when the
            // user was already logged in. After a fresh login, tags are synced first and the
            // record sync follows in the tag callback with a title reset; otherwise the record
            // sync starts straight away.
            onLoginEvent(new LoginListener() {
                @Override
                public void onLoginResult(boolean loginSuccess) {
                    isSyncing = true;
                    if (loginSuccess) {
                        listView.setRefreshing(false);

                        SystemHolder.getInstance().getComponent(TagSyncer.class).sync(new com.evrovan.framework.sync.SyncCallback() {
                            @Override
                            public void onResult(boolean beginGet, boolean errorGet) {
                                // Only the DAO change notice happens in the tag callback itself;
                                // syncData is handed to the UI thread with runOnUiThread.
                                getDictationDao().notifyChanged();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncData(true);
                                    }
                                });
                            }
                        });

                        if (loginFromAvatar) {
                            LogHelper.log("31DLWC");
                        } else {
                            LogHelper.log("23DLWC");
                        }
                    } else {
                        syncData(false);
                    }
                }

                @Override
                public void onLoginFailed() {
                    // A failed login only stops the spinner; isSyncing was never set in that case.
                    stopRefresh();
                }
            });
        }
    }

    // 同步列表数据
    private void syncData(final boolean showGuide) {
        // Runs the list sync and the upload in parallel. Each reports through postToList with a
        // 300 ms delay and increments syncStepCount, and only the second report ends the refresh
        // and shows the result; resetting the counter here starts a fresh pair.
        syncStepCount = 0;

        getSyncService().sync(new SyncCallback() {
            @Override
            public void onSyncFinished(final boolean updated, final boolean hasSyncTask) {
                postToList(new Runnable() {
                    @Override
                    public void run() {
                        onSyncStepFinished();
                        if (showGuide) {
                            selectedTagId = -1;
                            // When called after a fresh login, the filter returns to all tags and
                            // the title is recomputed once the list sync reports.
                            updateTitle();
                        }
                    }
                }, 300);
            }
        }, true);


        getUploader().startUpload(new UploadResultListener() {
            @Override
            public void onResult(final int uploadCount, final int transCount,
                             final int errorCode) {
                postToList(new Runnable() {
                    @Override
                    public void run() {
                        // Only the upload supplies the error code and the transcription count used
                        // by the result toast.
                        syncErrorCode = errorCode;
                        syncTransCount = transCount;

                        onSyncStepFinished();
                    }
                }, 300);
            }
        });
    }

    public AccountDb getAccountManager() {
        // Cached on first use; getAccountService below fetches the same component type without
        // caching it.
        if (accountManager == null) {
            accountManager = SystemHolder.getInstance().getComponent(AccountDb.class);
        }
        return accountManager;
    }

    // 监听 登录事件
    public void onLoginEvent(final LoginListener listener) {
        // When already logged in, reports false on the UI thread without logging in. Otherwise it
        // starts the login and reports true on success, or onLoginFailed on failure, also on the
        // UI thread. A null listener is accepted.
        if (isLoggedIn()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoginResult(false);
                    }
                }
            });
        } else {
            getAccountManager().login(this, new LoginCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoginResult(true);
                            }
                        }
                    });
                }

                @Override
                public void onFail(String errorMessage) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoginFailed();
                            }
                        }
                    });
                }
            });
        }
    }

    private boolean isLoggedIn() {
        return getAccountManager().isLoggedIn();
    }

    // 同步与上传都完成后显示同步结果
    private void onSyncStepFinished() {
        syncStepCount ++;
        // There are two steps per syncData call. Example: the upload reports first (count 1,
        // nothing shown), then the list sync reports (count 2), which stops the refresh and shows
        // the toast for the upload's error code.
        if (syncStepCount >= 2) {
            stopRefresh();

            showSyncResult();
            isSyncing = false;
        }
    }

    private void showSyncResult() {
        // Bits are checked in priority order and only the first match is reported: 0x20 busy, 0x10
        // login needed, 2 network, 1 Wi-Fi (only when something was transcribed), 4 file, 8
        // system. Example: 0x12 reports the login message, not the network one.
        if ((syncErrorCode & 0x20) > 0) {
            ToastHelper.showToast(R.string.sync_err_task_busy);
        } else if ((syncErrorCode & 0x10) > 0) {
            ToastHelper.showToast(R.string.sync_err_needlogin);

            // 鉴权失败, 清空账号
            accountManager.logout();

            // 需要登录
            loginFromAvatar = false;
            // An authentication failure logs out and restarts the storage-permission route, which
            // leads to login again through startSync.
            requestStoragePermission();
        } else if ((syncErrorCode & 2) > 0) {
            ToastHelper.showToast(R.string.sync_err_net_tips);
        } else if ((syncErrorCode & 1) > 0 && syncTransCount > 0) {
            ToastHelper.showToast(R.string.sync_err_wifi_tips);
        } else if ((syncErrorCode & 4) > 0) {
            ToastHelper.showToast(R.string.sync_err_file_tips);
        } else if ((syncErrorCode & 8) > 0) {
            ToastHelper.showToast(R.string.sync_err_sys_tips);
        } else {
            ToastHelper.showToast(R.string.sync_suc_tips);
        }
    }

    private void showLoading(String loadingMsg) {
        if (loadingDialog == null) {
            loadingDialog = new ProcessDialog(this);
        }
        // Dismisses any message still showing before showing the new one on the same dialog
        // instance.
        hideLoading();
        loadingDialog.show(loadingMsg);
    }

    private void hideLoading() {
        // Errors from dismissing are printed and ignored.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private AccountDb getAccountService() {
        return SystemHolder.getInstance().getComponent(AccountDb.class);
    }

    private CacheDao getDictationDao() {
        return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
    }

    private NotifyCallback getSyncService() {
        return SystemHolder.getInstance().getComponent(NotifyCallback.class);
    }

    private UploadStore getUploader() {
        return SystemHolder.getInstance().getComponent(AccountUploadRouter.class).getTask();
    }

    private void initSortType() {
        // 类型
        sortType = SortPreference.getSortType(0);
        reload();
    }

    private void reload() {
        // Every list refresh ends here, and it reads sortType, tabType and selectedTagId at the
        // moment of the call.
        loadData(sortType, tabType, selectedTagId);
    }

    private void deleteDictations(final List<Long> dictationEntryIds) {
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2<Boolean>() {
            @Override
            protected Boolean compute() {
                // Runs on the task scheduler. A null list reports false, so nothing reloads, and
                // ids of 0 or below are skipped. Each remaining id loses its database row, its
                // upload task and its local files, in that order.
                if (dictationEntryIds == null) {
                    return false;
                }
                for (long id : dictationEntryIds) {
                    if (id > 0) {
                        getDictationDao().deleteItem(id);
                        getUploader().deleteTask(id);
                        deleteLocalFiles(id);
                    }
                }
                return true;
            }

            @Override
            protected void onResult(Boolean result, Throwable error, boolean isCancelled) {
                // On success, the list reloads and batch edit is left, including when the delete
                // came from a single-row swipe.
                if (result != null && result) {
                    reload();
                    ToastHelper.showToast("成功删除所选记录");
                    setBatchEditMode(false);
                }
            }
        });
    }

    // 加载数据-切换页面的时候
    private void loadData(final int resultOrder, final int tab, final long tagId) {
        // Cancels the previous load so an older query is not applied to the screen after a newer
        // one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new AsyncTask2<Pair<Cursor, Integer>>() {
            @Override
            protected Pair<Cursor, Integer> compute() {
                // Type sort queries only the current tab and also counts all records of the tag,
                // so an empty tab can be told apart from an empty tag. The other orders pass -1 as
                // the tab and return 0 as the count.
                if (resultOrder == 2) {
                    Cursor cr = getDictationDao().queryPages(tab, tagId, 2);
                    return new Pair<>(cr, getDictationDao().getCount(tagId));
                } else {
                    if (resultOrder == 1) {
                        Cursor cr = getDictationDao().queryPages(-1, tagId, 1);
                        return new Pair<>(cr, 0);
                    }
                    Cursor cr = getDictationDao().queryPages(-1, tagId, 2);
                    return new Pair<>(cr, 0);
                }
            }

            @Override
            protected void onResult(Pair<Cursor, Integer> result, Throwable error, boolean isCancelled) {
                if (result != null) {
                    final Cursor cr = result.first;
                    // The adapter is created from the first result, and only its cursor is swapped
                    // afterwards; until the first load finishes, adapter is null.
                    if (adapter == null) {
                        adapter = new DictationHistoryAdapter(HistoryListActivity.this, cr);

                        listView.setAdapter(adapter);
                    } else {
                        adapter.changeCursor(cr);
                    }

                    int count = adapter.getCount();
                    int recordCount = result.second;

                    // There are three empty states. Type sort with records in other tabs shows the
                    // type-empty tips and hides both links; the all-tags or default-tag view shows
                    // the folder tips with the fixed link; any other tag shows the folder tips
                    // with the footer. These branches read selectedTagId at result time, not the
                    // tagId the query used.
                    if (count <= 0) {
                        if (resultOrder == 2 && recordCount > 0) {
                            emptyTips.showTypeEmptyTips();

                            contentLayer.setVisibility(View.VISIBLE);
                            webUrlTips.setVisibility(View.GONE);
                            footerView.setVisibility(View.GONE);
                        } else if (selectedTagId == -1 || selectedTagId == 0){
                            emptyTips.showFolderEmptyTips();
                            webUrlTips.setVisibility(View.VISIBLE);
                        } else {
                            emptyTips.showFolderEmptyTips();
                            webUrlTips.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        emptyTips.showContent();
                        floatActionMenu.collapse();
                    }
                    // The tab bar appears only in type sort when the tag has any records, and
                    // per-row type icons are hidden then.
                    if(resultOrder == 2 && (count > 0 || recordCount > 0)){
                        adapter.setTypeIconVisible(false);
                        tabTitle.setVisibility(View.VISIBLE);
                        tabTitle.setSelectTab(tab);
                    } else{
                        adapter.setTypeIconVisible(true);
                        tabTitle.setVisibility(View.GONE);
                    }

                    // Order 1 shows the second time value in the rows and in the search results.
                    adapter.setShowSecondaryTime(resultOrder == 1);
                    if (searchLayout != null) searchLayout.setShowCreateTime(resultOrder == 1);

                    // Keeps the batch bar's counts and labels in line with the new rows.
                    if (isBatchEditing()) {
                        updateBatchEditState();
                    }
                }
            }
        };
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(loadTask);
    }

    // 将列表批量分配到标签
    private void moveToTag(final long currentTagId, final String currentTagName, final List<Long> dicEntryIds) {
        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2<Void>() {
            @Override
            protected Void compute() {
                // A null or empty list does nothing. Each id is moved to the target tag on a
                // worker thread; afterwards, unless the task was cancelled or failed, the list
                // syncs, reloads and names the target tag in a toast.
                if (dicEntryIds != null && dicEntryIds.size() > 0) {
                    for (Long id : dicEntryIds) {
                        getDictationDao().moveToFolder(id, currentTagId);
                    }
                }
                return null;
            }

            @Override
            protected void onResult(Void result, Throwable error, boolean isCancelled) {
                if (!isCancelled && error == null) {
                    sync();
                    reload();
                    ToastHelper.showToast(String.format("已移动到%s", currentTagName));
                }
            }
        });
    }

    // 拉取列表
    private void sync() {
        getSyncService().sync(null, true);
    }

    private void deleteLocalFiles(final long dictationId) {
        // Removes the record's audio file and its session directory under the current user's data
        // directory; any exception is printed, so the delete loop moves on to the next id.
        try {
            String accountName = getAccountService().getUserId();
            String path = CachePaths.speexPath(getAccountService().getDataDir(accountName), dictationId);
            FileUtils.deleteFile(path);

            path = CachePaths.sessionDir(getAccountService().getDataDir(accountName), dictationId);
            FileUtils.deleteDirectory(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_dictation_change");
        intentFilter.addAction("intent_action_dictation_sync");
        intentFilter.addAction("intent_action_account_change");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // needRefresh is true for every change broadcast, and for a sync broadcast only
                // when its updated flag is true. An account change also refreshes the drawer and
                // returns the filter to all tags.
                String action = intent.getAction();
                boolean isLoginOrLogoutEvent = TextUtils.equals(action, "intent_action_account_change");
                boolean needRefresh = (TextUtils.equals(action, "intent_action_dictation_sync")
                        && intent.getBooleanExtra("intent_action_dictation_sync_updated", false))
                        || TextUtils.equals(action, "intent_action_dictation_change");
                if (isLoginOrLogoutEvent) { // 登录或退出登录事件
                    navigationView.refreshUserInfo(getAccountManager());
                    // 账号变化后回到全部标签
                    selectedTagId = -1;
                }
                boolean refresh = isLoginOrLogoutEvent || needRefresh;
                if (refresh) {
                    // In the background, the reload is only flagged; onResume performs it once,
                    // however many broadcasts arrived in the meantime.
                    if (isForeground) {
                        reload();
                    } else {
                        needReload = true;
                    }
                }
            }
        };
        SystemHolder.getInstance().getBroadcastManager().registerReceiver(receiver, intentFilter);

        // Handling is posted to the UI thread and only reacts to changes of the currently selected
        // tag: a new name retitles the bar, a new id switches the filter and reloads, and -1
        // recomputes the all-tags title.
        tagChangeListener = new TagChangeListener() {
            @Override
            public void onTagChanged(final long oldTagId, final long newTagId, final String newTagName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (oldTagId == selectedTagId) {
                            if (!TextUtils.isEmpty(newTagName)) {
                                actionBar.setTitle(newTagName);
                            }
                            if (selectedTagId != newTagId) {
                                selectedTagId = newTagId;
                                reload();
                            }

                            if (newTagId == -1) {
                                // 全部标签下打标签为-1，可能是原来的标签被删除了
                                updateTitle();
                            }
                        }
                    }
                });
            }
        };
        SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore().addListener(tagChangeListener);
    }

    private void showGuide() {
        // 检测用户是否进入过此页面
        String firstEnterChangeNameKeyCache = AppSettings.getVersionWhenInstall();
        String hasOldVersion = SystemHolder.getInstance().getAppInfo().getVersionName();

        // On the first launch, the startup guide activity is shown and the current version is
        // saved as the install version if none is stored. The in-page guide runs only when the
        // startup guide was already shown, no install version is stored, no guide page exists yet
        // and the guide is not done.
        if (!AppSettings.isGuideStartupPoped()) {
            Intent intent = new Intent(this, GuideStartupActivity.class);
            startActivityIfAllowed(intent);
            if (TextUtils.isEmpty(firstEnterChangeNameKeyCache)) {
                AppSettings.setVersionWhenInstall(hasOldVersion);
            }
        } else if (TextUtils.isEmpty(firstEnterChangeNameKeyCache) && guidePage == null
                && !AppSettings.isMainGuideDone()) {
            guidePage = new GuideMainPage(this);
            // Resumes at step 1 when step 0 was shown earlier but step 1 was not.
            if (AppSettings.isMainGuidePopedStep(0)
                    && !AppSettings.isMainGuidePopedStep(1)) {
                guidePage.setGuideStep(1);
            }

            final FrameLayout container = (FrameLayout) findViewById(R.id.fl_container);
            container.addView(guidePage);
            // The drawer stays locked while the guide overlay is attached; onFinished removes the
            // overlay and unlocks the drawer.
            setDrawerEnabled(false);

            guidePage.setGuideListener(new GuideMainPage.GuideListener() {
                @Override
                public void onFinished() {
                    guidePage.setVisibility(View.GONE);
                    container.removeView(guidePage);
                    setDrawerEnabled(true);
                }

                @Override
                public void onStepChanged(int type) {
                    // Negative step values are not stored.
                    if (type >= 0) {
                        AppSettings.setMainGuidePopedStep(type);
                    }
                }
            });
        }
    }

    private GuideMainPage guidePage;

    private boolean isGuideShowing() {
        return guidePage != null && guidePage.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Under forced login with no account, any finger-down starts the storage-permission and
        // login route and is consumed, so no view receives it. The guide overlay is exempt, so it
        // can still be stepped through, and other events pass on normally.
        if(AppSettings.isForceLogin() && !isLoggedIn() && ev.getAction() == MotionEvent.ACTION_DOWN && !isGuideShowing()) { // 引导登录
            loginFromAvatar = false;
            requestStoragePermission();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private boolean isForeground = false;
    private boolean needReload = false;
    @Override
    public void onResume() {
        super.onResume();
        try {
            SogouPlus.onResume(this);

            // Foreground state gates broadcast reloads: a reload deferred while paused runs here,
            // and the all-tags title is recomputed on every resume.
            isForeground = true;
            if (needReload) {
                needReload = false;
                reload();
            }
            updateTitle();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            isForeground = false;
            SogouPlus.onPause(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters both listeners, cancels any pending load and detaches the cursor from
            // the adapter before the superclass teardown; errors are printed, so super.onDestroy
            // still runs.
            if(receiver != null){
                SystemHolder.getInstance().getBroadcastManager().unregisterReceiver(receiver);
            }
            if (tagChangeListener != null) {
                SystemHolder.getInstance().getComponent(TagRepository.class).getTagStore().removeListener(tagChangeListener);
            }
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (adapter != null) {
                adapter.changeCursor(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only swipe rows are handled, so other views such as the footer are ignored. Row data
        // comes from the content view's ViewHolder tag rather than from the adapter position.
        if (view != null && view instanceof SwipeMenuLayout) {
            if (isBatchEditing()) {
                long dicEntryId = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).recordId;
                int sort = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).recordType;
                // In batch edit, a tap toggles the row's selection, keyed by id and record type,
                // and refreshes the batch bar.
                boolean current = adapter.isItemSelected(dicEntryId, sort);
                adapter.setItemSelected(dicEntryId, sort, !current, true);
                updateBatchEditState();
            } else {
                // Outside batch edit, the tap is parked in pendingDictation and permission is
                // requested with -1; onRecordPermissionSuccess opens the record once storage and
                // microphone access are granted.
                openDetailPending = true;

                long dicEntryId = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).recordId; // 记录id
                int sort = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).recordType;
                // Here sourceType comes from the holder's status, pageAction from its source and
                // lastPercent from its progress.
                int sourceType = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).status;
                int pageAction = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).source; // 点击事件类型
                double lastPercent = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).progress; // 续转百分比
                pendingDictation = new PendingDictation(dicEntryId, sort, sourceType, pageAction, lastPercent, null);

                requestRecordPermission(-1);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null && view instanceof SwipeMenuLayout) {
            // A long press outside batch edit enters it with only the pressed row selected; inside
            // batch edit it changes only the log attribution. Returning true consumes the press,
            // so no item click follows.
            if (!isBatchEditing()) {
                setBatchEditMode(true);
                long dicEntryId = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).recordId;
                int sort = ((DictationHistoryAdapter.ViewHolder) ((SwipeMenuLayout) view).getContentView().getTag()).recordType;
                adapter.setItemSelected(dicEntryId, sort, true, true);
                updateBatchEditState();
            }
            longClickEdit = true;
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean get = false;
        // get decides whether a list sync follows: always after the filter chooser, and after a
        // move only when a tag was returned.
        if (requestCode == REQUEST_CHOOSE_TAG || requestCode == REQUEST_BATCH_CHANGE_TAG) {
            get = true;
        }

        if (requestCode == REQUEST_CHOOSE_TAG) {
            if (resultCode == RESULT_OK && data != null) {
                // Keeps the current filter when the result lacks the extra; the list reloads even
                // when the chooser was cancelled.
                selectedTagId = data.getLongExtra("TAG_SELECT", selectedTagId);
                String name = data.getStringExtra("TAG_NAME");
                if (!TextUtils.isEmpty(name)) {
                    actionBar.setTitle(name);
                }
            }
            reload();
        } else if (requestCode == REQUEST_BATCH_CHANGE_TAG) {
            if (resultCode == RESULT_OK && data != null) {
                long tagId = data.getLongExtra("TAG_SELECT", selectedTagId);
                String tagName = data.getStringExtra("TAG_NAME");
                // Moves a copy of selectedIds, then leaves batch edit, which clears the adapter's
                // selections. Tags 0 and -1 share one log event, and any other tag uses another.
                moveToTag(tagId, tagName, new ArrayList<>(selectedIds));

                if (tagId == 0 || tagId == -1) {
                    LogHelper.log(longClickEdit ? "21CAYDMR" : "21ZHYDMR");
                } else {
                    LogHelper.log(longClickEdit ? "21CAYDWJJ" : "21ZHYDWJJ");
                }
                setBatchEditMode(false);
            } else {
                get = false;
            }
        }

        if (get) {
            // This sync starts right away; moveToTag starts another one once its background move
            // has finished.
            sync();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Snapshot of a tapped list row or search hit. date holds the record id, and keyword is null
     * for list taps.
     */
    class PendingDictation {
        long date;
        int recordType;
        int sourceType;
        int pageAction;
        double lastPercent;
        String keyword;

        public PendingDictation(long date, int recordType, int sourceType, int pageAction, double lastPercent, String keyword) {
            this.date = date;
            this.recordType = recordType;
            this.sourceType = sourceType;
            this.pageAction = pageAction;
            this.lastPercent = lastPercent;
            this.keyword = keyword;
        }
    }
}
