/*
 * Renders one row of the account screen, with a title on the left and, on the right, either a text
 * description or an icon. The title comes from XML when the row is inflated, and callers then
 * choose the right side with setDesc, showRightArrow or showRightSyncStatus. After any one of
 * those setters runs, the description and the icon are not both visible.
 */
package com.evrovan.dictation.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * @Description 账号信息界面的控件
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.account
 */
public class AccountInfoItem extends LinearLayout {

    private TextView mTvTitle;//按钮名字

    private  TextView mTvDesc;//按钮右边的标题
    private ImageView mIvRight;

    public AccountInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the row layout directly into this LinearLayout, so the lookups below find its
        // own children.
        LayoutInflater.from(context).inflate(R.layout.widget_account_info_item_view, this);
        mTvTitle = (TextView) findViewById(R.id.tv_btn_title);
        mTvDesc = (TextView) findViewById(R.id.tv_btn_right_title);
        mIvRight = (ImageView) findViewById(R.id.account_info_item_right_iv);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AccountInfoItem);
        // Index 0 is the first attribute of the AccountInfoItem styleable. If that attribute is
        // left out, null is returned and the title stays empty.
        setTitle(ta.getString(0));
        // Returns the TypedArray to the shared pool, so it must not be read after this.
        ta.recycle();
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }


    /**
     * 设置右边的描述信息
     */
    public void setDesc(String desc) {
        // Null and empty both take the else branch, which hides the text but leaves the icon's
        // visibility unchanged. A non-empty value replaces the icon with the text.
        if (!TextUtils.isEmpty(desc)) {
            mTvDesc.setText(desc);
            mTvDesc.setVisibility(VISIBLE);
            mIvRight.setVisibility(GONE);
        } else {
            mTvDesc.setVisibility(GONE);
        }
    }

    /**
     * 显示右边的箭头
     */
    public void showRightArrow() {
        mTvDesc.setVisibility(GONE);
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(R.drawable.icon_about_arrow_right);
    }

    /**
     * 显示右边的同步状态
     */
    public void showRightSyncStatus() {
        mTvDesc.setVisibility(GONE);
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(R.drawable.icon_about_sync_status);
    }
}
