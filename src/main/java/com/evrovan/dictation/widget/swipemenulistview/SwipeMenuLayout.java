/*
 * Lays one list row out as two layers in a FrameLayout: the adapter's content view at index 0 and,
 * above it, a horizontal strip of menu item views pinned to the right edge. The menu is revealed
 * only through translationX. An offset from 0 to menuWidth shifts the content left by offset and
 * moves the strip from menuWidth to menuWidth - offset. The owning SwipeMenuListView calls
 * setOffset during a drag and openMenu or closeMenu on release, and the layout tells it of opens,
 * closes and item clicks.
 */
package com.evrovan.dictation.widget.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 可滑动的列表行: the adapter's row view over the row's menu, which lies off the right edge until
 * the row is swiped to the left.
 */
public class SwipeMenuLayout extends FrameLayout {

    private static final long ANIMATION_MILLIS = 200;

    private final SwipeMenuListView listView;
    private final SwipeMenu menu;
    private final LinearLayout menuView;
    private View contentView;
    /**
     * Sum of the item widths, fixed in the constructor; e.g. items of 120 and 80 px give 200.
     */
    private int menuWidth;
    private int position;
    private boolean open = false;

    SwipeMenuLayout(Context context, SwipeMenuListView listView, SwipeMenu menu) {
        super(context);
        this.listView = listView;
        this.menu = menu;
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // A copy of the loop index for the listener, so each click reports its own item.
            final int index = i;
            View itemView = items.get(i).createView();
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwipeMenuLayout.this.listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(items.get(i).getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            menuWidth += items.get(i).getWidth();
        }
        addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // Starts closed, with the strip translated by its full width past the right edge.
        setOffset(0);
    }

    public View getContentView() {
        return contentView;
    }

    void setContentView(View view) {
        // A recycled row gets the same content view back from the adapter, and adding a view that
        // already has a parent throws.
        if (contentView == view) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Index 0 keeps the content beneath the menu strip; the width always fills the row, and
        // the height follows the view's own params when it has any.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                params != null ? params.height : LayoutParams.WRAP_CONTENT));
    }

    SwipeMenu getMenu() {
        return menu;
    }

    /** The row's position in the adapter. */
    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    boolean isOpen() {
        return open;
    }

    /** Moves the row so that offset pixels of the menu show. */
    void setOffset(int offset) {
        // Clamped to 0..menuWidth; e.g. with menuWidth 200, an offset of 250 becomes 200 and -30
        // becomes 0. Running slide animations are cancelled first, or they would keep moving the
        // views after this jump.
        offset = Math.max(0, Math.min(offset, menuWidth));
        if (contentView != null) {
            contentView.animate().cancel();
            contentView.setTranslationX(-offset);
        }
        menuView.animate().cancel();
        menuView.setTranslationX(menuWidth - offset);
    }

    int getOffset() {
        // Read back from the strip's translation, so it also reflects a slide in progress; e.g. a
        // translation of 50 with menuWidth 200 gives 150.
        return (int) (menuWidth - menuView.getTranslationX());
    }

    public void openMenu() {
        slideTo(menuWidth);
        // The slide starts on every call, but the list is told only on the change from closed to
        // open.
        if (!open) {
            open = true;
            listView.onMenuOpened(this);
        }
    }

    public void closeMenu() {
        slideTo(0);
        if (open) {
            open = false;
            listView.onMenuClosed(this);
        }
    }

    /** Closed at once, as a recycled row must be; no listener hears of it. */
    void resetMenu() {
        open = false;
        setOffset(0);
    }

    private void slideTo(int offset) {
        // Animates from the current translations, so a release in mid-drag continues from where
        // the finger left the row.
        contentView.animate().translationX(-offset).setDuration(ANIMATION_MILLIS);
        menuView.animate().translationX(menuWidth - offset).setDuration(ANIMATION_MILLIS);
    }
}
