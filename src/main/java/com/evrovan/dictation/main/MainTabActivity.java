/*
 * Hosts the recording, history list and account tabs in one container and switches among them from
 * a custom bottom bar. The fragment array is shared state: slot i holds the fragment for
 * bottom-bar position i. For that reason, createNewTabFragment, the restore mapping and the
 * addItem calls must all use the same order. onCreate builds or restores the fragments, then wires
 * up the bar, then asks the passport service whether a login prompt is needed. A successful login
 * is broadcast as AccountLoginEvent, and reselecting a tab is broadcast as TabSelectedEvent.
 */
package com.evrovan.dictation.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.evrovan.dictation.R;
import com.evrovan.dictation.account.AccoutInfoFragment;
import com.evrovan.dictation.history.HistoryListFragment;
import com.evrovan.dictation.main.event.AccountLoginEvent;
import com.evrovan.dictation.main.event.TabSelectedEvent;
import com.evrovan.dictation.record.main.RecordMainFragment;
import com.evrovan.dictation.widget.SledogBottomBar;
import com.evrovan.dictation.widget.SledogBottomBarTab;
import com.evrovan.framework.passport.IPassportService;
import com.evrovan.framework.passport.account.OnLoginListener;
import com.evrovan.framework.sys.DefaultSys;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

/**
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.main
 */
public class MainTabActivity extends SupportActivity {

    /**
     * Tab positions, whose values equal the slot indices of mFragments and the bottom-bar order.
     */
    public final static int FIRST = 0;
    public final static int SECOND = 1;
    public final static int THIRD = 2;

    private SledogBottomBar mBottomBar;

    private SupportFragment[] mFragments = new SupportFragment[3];
    private IPassportService mPassportSrv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabhost_layout);
        initTabs(savedInstanceState);
        initView();
        checkAccount();
    }

    private void initTabs(Bundle savedInstanceState){
        // A fresh start creates new fragments. After a restore, the fragment manager already holds
        // the earlier instances, and those are reused.
        if(savedInstanceState == null){
            createNewTabFragment();
        }else{
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Fewer than three restored fragments means the set cannot be rebuilt, so a new set is
            // created and added.
            if(fragments == null || fragments.size() < mFragments.length){
                createNewTabFragment();
                return;
            }
            // Matches by class rather than by list position, putting each fragment into the slot
            // of its tab. Fragments of any other type are ignored.
            for(Fragment fragment : fragments){
                if(fragment instanceof RecordMainFragment){
                    mFragments[0] = (RecordMainFragment)fragment;
                }else if(fragment instanceof HistoryListFragment){
                    mFragments[1] = (HistoryListFragment)fragment;
                }else if(fragment instanceof AccoutInfoFragment){
                    mFragments[2] = (AccoutInfoFragment)fragment;
                }
            }
        }
    }

    private void createNewTabFragment(){
        mFragments[0] = RecordMainFragment.newInstance();
        mFragments[1] = HistoryListFragment.newInstance();
        mFragments[2] = AccoutInfoFragment.newInstance();
        // Adds all three fragments to the container and shows index 0, the recording tab, keeping
        // the other two hidden.
        loadMultipleRootFragment(R.id.fl_tab_container, 0, mFragments[0],
                mFragments[1],
                mFragments[2]);
    }

    private void initView(){
        mBottomBar = (SledogBottomBar) findViewById(R.id.bottomBar);
        // Tabs are added in slot order, so each tab's position matches its fragment's index in
        // mFragments.
        mBottomBar.addItem(new SledogBottomBarTab(this,R.drawable.icon_main_tab_listen,"听写"))
                .addItem(new SledogBottomBarTab(this,R.drawable.icon_main_tab_list,"列表"))
                .addItem(new SledogBottomBarTab(this,R.drawable.icon_main_tab_account,"账号"));

        mBottomBar.setOnTabSelectedListener(new SledogBottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // For example, moving from the history tab to the account tab calls
                // showHideFragment(mFragments[2], mFragments[1]), which shows the account fragment
                // and hides the history one.
                showHideFragment(mFragments[position],mFragments[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the current tab again only posts its position, and subscribers decide
                // what to do with it.
                EventBus.getDefault().post(new TabSelectedEvent(position));
            }
        });

    }

    /**
     * 当用户在非登录状态下进入该页面时候，弹出登录dialog
     */
    private void login(){
        mPassportSrv.login(MainTabActivity.this, new OnLoginListener() {
            @Override
            public void onSuccess() {
                // AccoutInfoFragment subscribes to this event so it can show the new user name.
                EventBus.getDefault().post(new AccountLoginEvent());
            }

            @Override
            public void onFailed(String s) {

            }
        });
    }

    private void checkAccount(){
        //获取passport服务
        mPassportSrv = (IPassportService) DefaultSys
                .getCurrent().getService(IPassportService.class);
        // A null service skips the prompt entirely and leaves mPassportSrv null.
        if(mPassportSrv != null && mPassportSrv.isHasLogin() == false){
            login();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // Fragmentation 切换动画
        return new DefaultHorizontalAnimator();
    }
}
