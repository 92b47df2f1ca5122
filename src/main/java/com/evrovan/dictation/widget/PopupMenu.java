/*
 * Builds a full-screen drop-down menu below an anchor view from rows added one at a time. The
 * constructor inflates the menu once and keeps it, so rows added through addItem, addItems or
 * addSelectableItem accumulate in one container and persist across showMenu calls. Each showMenu
 * call opens a new PopupWindow around that same view. Selectable rows share the selectedTitle
 * reference: a press previews the highlight, dragging off restores it, and a click commits it,
 * recolors every row and then forwards to the caller. Any row click, or a tap on the empty root,
 * closes the menu first.
 */
package com.evrovan.dictation.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.dictation.R;

import java.util.List;

public final class PopupMenu {
    private Context context;
    private PopupWindow popupWindow;
    private View menuView;
    private View rootView;
    private LinearLayout container;
    private LayoutInflater inflater;
    private View anchor;
    /**
     * Title of the row currently shown highlighted; null until a row is added active or clicked.
     */
    private TextView selectedTitle;

    public PopupMenu(View anchor) {
        context = anchor.getContext();
        this.anchor = anchor;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.widget_pop_more_menu, null);
        container = (LinearLayout) menuView.findViewById(R.id.sledog_pop_right_menu_container);
        rootView = menuView.findViewById(R.id.root);
        // The root fills the window, so a tap outside the rows closes the menu; the null check
        // covers taps before showMenu has created a window.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    public void showMenu(PopupWindow.OnDismissListener dismissListener) {
        container.setVisibility(View.VISIBLE);
        // setContentView below replaces the view passed here with the reused menu, and the -1
        // sizes make the window fill the screen.
        popupWindow = new PopupWindow(anchor, -1, -1, true);
        popupWindow.setContentView(menuView);
        popupWindow.setFocusable(true);
        // An alpha byte of 0x00 makes this drawable fully transparent, so no dim shows even though
        // the window has a background.
        ColorDrawable cd = new ColorDrawable(0x0000ff00);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.showAsDropDown(anchor, 0, 0);
        // Registered after showing; the listener runs only when this particular window is
        // dismissed.
        popupWindow.setOnDismissListener(dismissListener);
    }

    public void addItem(String text, int width, final View.OnClickListener listener) {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_pop_menu_more, null);
        TextView content = (TextView) item.findViewById(R.id.pop_menu_more_title);
        content.setText(text);
        content.setTextColor(Color.parseColor("#ffffff"));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before calling back, so the callback sees it already dismissed.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        // Pad the placeholder view so items line up to the given width in characters
        TextView holder = (TextView) item.findViewById(R.id.pop_menu_more_title_holder);
        // Pads with one filler character per missing character so that titles of different lengths
        // take the same width. Width 6 with text "Copy" gives 2 fillers; a width at or below the
        // text length gives an empty string because the loop never runs.
        String target = "";
        for (int i = 0; i < width - text.length(); i++) {
            target += "占";
        }
        holder.setText(target);
        item.findViewById(R.id.pop_menu_more_spliterline).setVisibility(View.VISIBLE);

        container.addView(item);
    }

    public void addItems(List<String> items, int selected, final View.OnClickListener listener) {
        // Nothing is added when the list is null or empty, or when the listener is null.
        if (items != null && items.size() > 0 && listener != null) {
            for (int i = 0; i < items.size(); i++) {

                final int index = i;
                addSelectableItem(items.get(i), selected == i, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tags the clicked row with its list position so one shared listener can
                        // read v.getTag() to learn which item was chosen; a selected index outside
                        // the list highlights no row.
                        v.setTag(index);
                        listener.onClick(v);
                    }
                });
            }
        }
    }

    public View addSelectableItem(String content, boolean active, final View.OnClickListener listener) {
        LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_pop_menu_more, null);
        final TextView title = (TextView) item.findViewById(R.id.pop_menu_more_title);
        title.setText(content);
        title.setTextColor(Color.parseColor(active ? "#31d2da" : "#ffffff"));
        if (active) {
            // If several rows are added active, the last one becomes the tracked selection.
            selectedTitle = title;
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Resets every row in the container to white, including rows from addItem, before
                // highlighting this one, so only one row stays colored.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View childAt = container.getChildAt(i);
                    View tv = childAt.findViewById(R.id.pop_menu_more_title);
                    if (tv != null && tv instanceof TextView) {
                        ((TextView) tv).setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                selectedTitle = title;
                selectedTitle.setTextColor(Color.parseColor("#31d2da"));
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });

        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press feedback applies only to rows other than the current selection.
                // ACTION_DOWN moves the highlight to this row. Any later event other than
                // ACTION_UP, such as a move or cancel, that lands outside the row puts the
                // highlight back on the selection. ACTION_UP is left to the click handler.
                if (selectedTitle != title) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (selectedTitle != null) {
                            selectedTitle.setTextColor(Color.parseColor("#ffffff"));
                        }
                        title.setTextColor(Color.parseColor("#31d2da"));
                    } else if (event.getAction() != MotionEvent.ACTION_UP) {
                        boolean outside = isOutsideTouch(v, (int) event.getRawX(), (int) event.getRawY());
                        if (outside) {
                            if (selectedTitle != null) {
                                selectedTitle.setTextColor(Color.parseColor("#31d2da"));
                            }
                            title.setTextColor(Color.parseColor("#ffffff"));
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the row's click listener still
                // fires.
                return false;
            }
        });

        container.addView(item);

        return item;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds and counts the edges as
     * inside. A row at left 100 with width 200 spans 100 to 300, so x 301 is outside and x 300 is
     * not.
     */
    private boolean isOutsideTouch(View v, int x, int y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int left = location[0];
        int right = left + v.getWidth();
        int top = location[1];
        int bottom = top + v.getHeight();

        return x < left || x > right || y < top || y > bottom;
    }

    /**
     * Requires showMenu to have run; unlike isShowing, it does not check for a null window.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
