/*
 * Shows the account tab as four AccountInfoItem rows, and only the account row acts on a tap.
 * onCreateView builds the rows, then looks up the passport service and shows the current user name
 * on the account row. The name is refreshed after a login started from that row. It is also
 * refreshed whenever an AccountLoginEvent arrives over EventBus, such as the one MainTabActivity
 * posts after its own login prompt succeeds. The fragment stays registered on the bus for as long
 * as its view exists.
 */
package com.evrovan.dictation.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.dictation.R;
import com.evrovan.dictation.main.event.AccountLoginEvent;
import com.evrovan.dictation.widget.BaseLazyFragment;
import com.evrovan.framework.passport.IPassportService;
import com.evrovan.framework.passport.account.OnLoginListener;
import com.evrovan.framework.sys.DefaultSys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @Description 账户信息的Fragment
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.account
 */
public class AccoutInfoFragment extends BaseLazyFragment {

    //账户信息item布局
    private AccountInfoItem mItemAccount;
    private AccountInfoItem mItemSync;
    private AccountInfoItem mItemFeed;
    private AccountInfoItem mItemAbout;

    private IPassportService mPassportSrv;

    public static AccoutInfoFragment newInstance() {
        Bundle args = new Bundle();
        AccoutInfoFragment fragment = new AccoutInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info_layout, container, false);
        // initView must run first, because initAccountInfo writes to mItemAccount, which initView
        // assigns.
        initView(view);
        initAccountInfo();
        return view;
    }

    private void initView(View view) {
        // Paired with the unregister in onDestroyView. EventBus rejects a second registration of
        // the same subscriber, so each view creation must be balanced by a destroy.
        EventBus.getDefault().register(this);
        mItemAccount = (AccountInfoItem)view.findViewById(R.id.item_account_name);
        mItemAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the service is absent or when the user is already logged
                // in.
                if(mPassportSrv != null && mPassportSrv.isHasLogin() == false){
                    mPassportSrv.login(getActivity(),new OnLoginListener() {
                        @Override
                        public void onSuccess() {
                            // Reads the name from the service after login, since the success
                            // callback carries no data.
                            mItemAccount.setDesc(mPassportSrv.getUserName());
                        }

                        @Override
                        public void onFailed(String s) {
                            
                        }
                    });
                }
            }
        });
        mItemSync = (AccountInfoItem)view.findViewById(R.id.item_account_sync);
        // The sync row shows the sync-status icon in place of a description.
        mItemSync.showRightSyncStatus();
        mItemSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mItemFeed = (AccountInfoItem)view.findViewById(R.id.item_account_feed);
        // The feed and about rows show an arrow icon in place of a description.
        mItemFeed.showRightArrow();
        mItemFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mItemAbout = (AccountInfoItem)view.findViewById(R.id.item_account_about);
        mItemAbout.showRightArrow();
        mItemAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 初始化帐号信息，例如显示用户昵称,头像等。
     */
    private void initAccountInfo(){
        //获取passport服务
        mPassportSrv = (IPassportService) DefaultSys
                .getCurrent().getService(IPassportService.class);
        mItemAccount.setDesc(mPassportSrv.getUserName());
    }

    @Subscribe
    public void onEvent(AccountLoginEvent event){
        // Skips the refresh when the service lookup returned null.
        if(mPassportSrv!= null){
            mItemAccount.setDesc(mPassportSrv.getUserName());
        }
    }

    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here keeps later events from touching rows of a destroyed view.
        EventBus.getDefault().unregister(this);
    }
}
