/*
 * Custom bar that inflates its own layout with a title, a back/close button, a menu-icon container
 * and a new-tips marker. It reads the title and back mode from XML attributes and exposes setters
 * for each part. Each menu call appends one icon. A popup icon builds a single shared PopupMenu on
 * its first click and toggles it on later clicks.
 */
package com.evrovan.dictation.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.R;

import java.util.Arrays;

/**
 * 界面中的ActionBar
 */
public class SledogActionBar extends LinearLayout {

    private ViewGroup toolbar;
    private TextView titleView;
    private LinearLayout menuContainer;
    private PopupMenu popupMenu;
    private LayoutInflater inflater;
    private View newTipsView;

    public interface MenuItemListener {
        void onItemSelected(int id);
    }

    /**
     * The views are looked up before applyAttributes because setTitle and setBackCloseAction write
     * to them.
     */
    public SledogActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_action_bar_view, this);

        this.toolbar = (ViewGroup) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        menuContainer = (LinearLayout) findViewById(R.id.toolbar_menu);
        applyAttributes(context, attrs);

    }

    /**
     * Returns the inner toolbar instead of the top of the view hierarchy that View.getRootView
     * normally gives.
     */
    @Override
    public ViewGroup getRootView() {

        return toolbar;
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SledogActionBar);
        // Index 1 holds the title and index 0 a mode. Only mode 2 wires the back/close button, and
        // it casts the context to Activity, so that mode needs an Activity context. The default 1
        // leaves the button alone.
        String title = ta.getString(1);
        setTitle(title);
        if (ta.getInt(0, 1) == 2) {
            Activity activity = (Activity) context;
            setBackCloseAction(activity);
        }
        ta.recycle();
    }

    /**
     * The marker is looked up lazily and cached, so hideNewTips does nothing until showNewTips has
     * run once.
     */
    public void showNewTips() {
        if (newTipsView == null)
            newTipsView = findViewById(R.id.actionbar_new_tips);
        newTipsView.setVisibility(View.VISIBLE);
    }

    public void hideNewTips() {
        if (newTipsView != null)
            newTipsView.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        Resources res = getResources();
        setTitle(res.getString(resId));
    }

    public void setBackButton(int imageId, View.OnClickListener listener) {
        View btn = findViewById(R.id.btn_back_close);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(listener);
        ImageView backBtn = (ImageView) findViewById(R.id.actionbar_back_btn);
        backBtn.setImageResource(imageId);
    }

    /**
     * Uses the same button as setBackButton, so whichever of the two is called last sets its click
     * listener.
     */
    public void setBackCloseAction(final Activity activity) {
        View btn = findViewById(R.id.btn_back_close);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Icons are appended in call order, and the returned view lets the caller adjust that icon.
     */
    public View addMenuItem(int menuId, View.OnClickListener listener) {
        View btn = inflater.inflate(R.layout.menu_item_layout, menuContainer, false);
        btn.setOnClickListener(listener);
        ImageView image = (ImageView) btn.findViewById(R.id.menu_item_icon);
        image.setImageResource(menuId);

        menuContainer.addView(btn);
        return btn;
    }

    public void addMenuItemWithPopup(final int iconRes, final String title, final int tagId,
                  final String[] items, final int styleId, final MenuItemListener menuListener) {
        View btn = inflater.inflate(R.layout.menu_item_layout, menuContainer, false);
        final ImageView iconView = (ImageView) btn.findViewById(R.id.menu_item_icon);
        iconView.setImageResource(iconRes);
        menuContainer.addView(btn);

        // With null items the icon is added but gets no click listener.
        if (items != null) {
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click first reports -100, before the popup is built or toggled. The
                    // title entry reports -1, and the other entries report the Integer tag of the
                    // clicked view.
                    menuListener.onItemSelected(-100);
                    // popupMenu is one field for the whole bar, so it is built once from the
                    // arguments of whichever popup button is clicked first and is reused
                    // afterwards.
                    if (popupMenu == null) {
                        popupMenu = new PopupMenu(findViewById(R.id.pop_menu_base_pop));
                        popupMenu.addItem(title, tagId, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menuListener.onItemSelected(-1);
                            }
                        });
                        popupMenu.addItems(Arrays.asList(items), styleId, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menuListener.onItemSelected((Integer) v.getTag());
                            }
                        });
                    }

                    if (popupMenu.isShowing()) {
                        popupMenu.dismiss();
                    } else {
                        popupMenu.showMenu(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Restores the icon each time the popup is dismissed, including
                                // when a second click closes it.
                                iconView.setImageResource(iconRes);
                            }
                        });
                    }
                }
            });
        }
    }

    public void setTitleAction(OnClickListener listener) {
        View menu = findViewById(R.id.menu_open_btn);
        menu.setOnClickListener(listener);
        menu.setVisibility(View.VISIBLE);
        titleView.setOnClickListener(listener);
        // This is the anchor view that the popup is created with.
        findViewById(R.id.pop_menu_base_pop).setVisibility(View.VISIBLE);
    }

    public void setMenuView(View v) {
        menuContainer.addView(v);
    }
}
