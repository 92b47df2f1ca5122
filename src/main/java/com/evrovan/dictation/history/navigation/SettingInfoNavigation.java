/*
 * Side navigation panel that inflates its layout, wires click handlers for the account name,
 * general settings, help, feedback, update check, about and logout entries, and shows the app
 * version under the update entry. Each handler reports the clicked view to the
 * NavigationSelectListener when one is set, and some also start an activity or open a web page.
 * refreshUserInfo sets the name, logout visibility and avatar from AccountDb, with the avatar
 * loaded through the TaskScheduler. The root view consumes taps that hit no entry.
 */
package com.evrovan.dictation.history.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.setting.AboutActivity;
import com.evrovan.dictation.setting.FeedActivity;
import com.evrovan.dictation.setting.GeneralSettingActivity;
import com.evrovan.dictation.widget.webview.SledogWebView;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.AsyncTask2;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.BitmapUtil2;
import com.evrovan.framework.util.ResourceUtil;

/**
 * 左边导航栏
 */
public class SettingInfoNavigation extends LinearLayout {
    private NavigationItem generalSettingsItem;
    private NavigationItem feedItem;
    private NavigationItem checkUpdateItem;
    private NavigationItem aboutItem;
    private View logoutView;
    /**
     * Optional; each click handler checks it for null before calling it.
     */
    private NavigationSelectListener navigationListener;
    private TextView nameView;
    private ImageView avatarView;

    public SettingInfoNavigation(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_account_navigation_layout, this);

        // initViews must run first because updateVersionText writes to checkUpdateItem, which
        // initViews assigns.
        initViews(context);
        updateVersionText();
    }

    private void initViews(final Context context) {
        avatarView = (ImageView) findViewById(R.id.item_account_iv_thumb);
        nameView = (TextView) findViewById(R.id.item_account_tv_name);
        findViewById(R.id.item_account_name).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onNavigationSelected(v);
                }
            }
        });

        generalSettingsItem = (NavigationItem) findViewById(R.id.general_settings_switch);
        generalSettingsItem.showArrow();
        generalSettingsItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The settings activity starts at once, while the listener call is posted to run
                // 300 ms later.
                SettingInfoNavigation.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (navigationListener != null) {
                            navigationListener.onNavigationSelected(v);
                        }
                    }
                }, 300);
                context.startActivity(new Intent(context, GeneralSettingActivity.class));
            }
        });

        // Read once when the views are built; the help click and the badge both use this captured
        // value, so a later change to the setting is not seen until the panel is built again.
        final boolean needTip = AppSettings.isGuideHelpDocsUnread();
        final NavigationItem helpItem = (NavigationItem) findViewById(R.id.help_settings_entry);
        helpItem.showArrow();
        helpItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Fills the app's version name into the help address and opens it in SledogWebView
                // with the given title and the flag 2.
                String helpDocs = String.format("http://docs.example/?type=andriod&version=%s#/clientnotice", SystemHolder.getInstance().getAppInfo().getVersionName());
                SledogWebView.start(context, "使用帮助", helpDocs, 2);
                LogHelper.log("43SYBZ");

                // Badge clearing and the listener call run 300 ms after the page opens, and the
                // unread flag is cleared only if it was set when the panel was built.
                SettingInfoNavigation.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (needTip) {
                            helpItem.hideNewSign();
                            AppSettings.clearGuideHelpDocsUnread();
                        }

                        if (navigationListener != null) {
                            navigationListener.onNavigationSelected(v);
                        }
                    }
                }, 300);
            }
        });

        if (needTip) {
            helpItem.showNewSign();
        }

        feedItem = (NavigationItem) findViewById(R.id.item_account_feed);
        feedItem.showArrow();
        feedItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener is told before the activity starts, unlike the general
                // settings entry; the about entry follows the same order.
                if (navigationListener != null) {
                    navigationListener.onNavigationSelected(v);
                }
                context.startActivity(new Intent(context, FeedActivity.class));
                LogHelper.log("33");
            }
        });

        checkUpdateItem = (NavigationItem) findViewById(R.id.item_account_check_update);
        checkUpdateItem.showArrow();
        checkUpdateItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the click to the listener; nothing else happens here.
                if (navigationListener != null) {
                    navigationListener.onNavigationSelected(v);
                }
            }
        });

        aboutItem = (NavigationItem) findViewById(R.id.item_account_about);
        aboutItem.showArrow();
        aboutItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onNavigationSelected(v);
                }
                context.startActivity(new Intent(context, AboutActivity.class));
                LogHelper.log("34");
            }
        });

        logoutView = findViewById(R.id.item_account_logout);
        logoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationListener != null) {
                    navigationListener.onNavigationSelected(v);
                }
            }
        });

        findViewById(R.id.root).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空实现，仅拦截点击
            }
        });
    }

    /**
     * Formats the version name into the set_subtitle_current_version string as its single
     * argument.
     */
    private void updateVersionText() {
        String appVersion = SystemHolder.getInstance().getAppInfo().getVersionName();
        String versionText = String.format(ResourceUtil.getString(R.string.set_subtitle_current_version), appVersion);
        checkUpdateItem.setSubTitle(versionText);
    }

    /**
     * Returns the AccountDb token; loadAvatar treats an empty value as nothing to load.
     */
    private String getAvatarUrl() {
        return SystemHolder.getInstance().getComponent(AccountDb.class).getToken();
    }


    /**
     * compute produces the bitmap, and onResult hands it to showAvatar. A null result gets a
     * default head drawable chosen by logged, and a loaded bitmap is shown rounded. The exception
     * and canceled arguments are not consulted.
     */
    private void loadAvatar(final boolean logged) {

        SystemHolder.getInstance().getComponent(TaskScheduler.class).submit(new AsyncTask2<Bitmap>() {
            @Override
            protected Bitmap compute() {
                return loadAvatarBitmap();
            }

            protected Bitmap loadAvatarBitmap() {
                // Calls getAvatarUrl twice; an empty value skips loading and yields null.
                return TextUtils.isEmpty(getAvatarUrl()) ? null : BitmapUtil2.loadBitmap(getAvatarUrl());
            }

            @Override
            protected void onResult(Bitmap result, Throwable exception, boolean canceled) {
                showAvatar(result, exception, canceled);
            }

            protected void showAvatar(Bitmap result, Throwable exception, boolean canceled) {
                if (result == null) {
                    avatarView.setImageResource(logged ? R.drawable.head_default_login : R.drawable.head_default);
                } else {
                    avatarView.setImageBitmap(BitmapUtil2.toRoundedBitmap(result));
                }
            }
        });

    }


    /**
     * When logged out, the default head is set at once; the avatar task still runs in both states
     * and replaces the image when it completes.
     */
    public void refreshUserInfo(AccountDb accountDb) {
        if (accountDb.isLoggedIn()) {
            nameView.setText(accountDb.getUserName());
            logoutView.setVisibility(View.VISIBLE);
        } else {
            nameView.setText("未登录");
            logoutView.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.head_default);
        }

        loadAvatar(accountDb.isLoggedIn());
    }

    public void setNavigationSelectListener(NavigationSelectListener listener) {
        this.navigationListener = listener;
    }

    /**
     * 选中一个选项
     */
    public interface NavigationSelectListener {
        void onNavigationSelected(View view);
    }
}
