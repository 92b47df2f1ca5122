/*
 * An EditText that shows text to read or to edit inside one bounded area, with its own selection
 * highlight, drag handles and floating action menu in place of the system ones. Each touch is
 * recorded in onTouchEvent and passed to a gesture detector. Its listener sends taps, double taps
 * and long presses to the menu, the selection controller and the client callbacks. Mode 0 is idle.
 * Mode 1, entered through setSelectionMode, keeps the caret and edits inside
 * selectionLeft..selectionRight; an input filter keeps that range in step with typing, and a
 * background span shows it. The handles sit in popup windows and are placed from the text layout
 * and the scroll offsets, and the current highlight is the SpanRange held in cursorSelection.
 */
package com.evrovan.dictation.widget.strongertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.transcript.Transcript;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.widget.ToastHelper;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.util.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class StrongerTextViewWithFloatActionMenu extends EditText {

    /**
     * When true, long presses open the floating action menu (see showSelectionMenu) and taps
     * outside the area in mode 1 only hide the cursor.
     */
    private boolean readOnly;
    /**
     * Checked by onTapWhenIdle on the UI thread; when false, an idle tap only shows
     * toastTxtWhenCannotModify and never enters selection mode.
     */
    volatile private boolean canModify;
    /**
     * Counts with RecordUtils.countChars rather than String.length, and returns 0 for empty text
     * without calling it.
     */
    public int getTotalTextCount() {
        int totalTextCount = 0;
        String currentTxtContent = getText().toString();
        if (!TextUtils.isEmpty(currentTxtContent)) {
            totalTextCount += RecordUtils.countChars(currentTxtContent);
        }
        return totalTextCount;
    }

    public void setToastTxtWhenCannotModify(String toastTxtWhenCannotModify) {
        this.toastTxtWhenCannotModify = toastTxtWhenCannotModify;
    }

    /**
     * An empty string means onTapWhenIdle shows no toast when editing is not allowed.
     */
    private String toastTxtWhenCannotModify = "";
    /**
     * Only read to choose which event code gets logged; the value 2 picks the first code.
     */
    private int voiceType;
    /**
     * Stays null for inactive views, because initView returns before creating it; onTouchEvent
     * then passes events straight to the superclass.
     */
    private GestureDetectorCompat gestureDetector;
    /**
     * 0 is idle and 1 is selection (area edit) mode, as isSelectionMode reports; only
     * setSelectionMode changes it.
     */
    private int mode = 0;

    /**
     * Owns the two drag handles and whether they are active. It maps handle drags to changes of
     * cursorSelection and hides the handles when the window leaves touch mode.
     */
    private class SelectionController implements ViewTreeObserver.OnTouchModeChangeListener {
        private CursorHandle startHandle;
        private CursorHandle endHandle;
        private boolean active;

        public SelectionController() {
            startHandle = new CursorHandle(this);
            endHandle = new CursorHandle(this);
        }

        /**
         * Moves both visible handles after a scroll or a drag ends. When the selection is reversed
         * (start above end), the handles swap roles so the left handle always sits at the smaller
         * offset; with a=8 and b=3, endHandle is placed at 3 and startHandle at 8.
         */
        public void updateHandlePositions() {
            if (active) {
                int a = getCursorSelection().getStart();
                int b = getCursorSelection().getEnd();
                int start = Math.min(a, b);
                int end = Math.max(a, b);
                final CursorHandle beginHandle = start == a ? startHandle : endHandle;
                final CursorHandle endHandle = end == b ? SelectionController.this.endHandle : startHandle;

                int[] buffer = locationBuffer;
                // The internal scroll values also subtract the parent ScrollView's own scroll and
                // window position, because updatePosition moves the popups in window terms.
                int offsetY = getScrollYInternal();
                int offsetX = getScrollXInternal();
                computeStartHandlePosition(start, offsetX, offsetY, buffer);
                beginHandle.updatePosition(buffer[0], buffer[1]);
                computeEndHandlePosition(end, offsetX, offsetY, buffer);
                endHandle.updatePosition(buffer[0], buffer[1]);
            }
        }

        /**
         * Picks the range to select. If there is no transcript, or its isDirty() is false, the
         * handles are placed at the touched range and shown. Otherwise the range comes from the
         * transcript's own start and end indexes and no handles are shown. In both cases the
         * controller becomes active, the range is highlighted and the listener hears
         * onViewReleased.
         */
        public void showHandles(int a, int b, Transcript p) {
            int start = Math.min(a, b);
            int end = Math.max(a, b);

            int[] buffer = locationBuffer;
            int offsetY = getScrollY();
            int offsetX = getScrollX();
            boolean isNew = p == null || !p.isDirty();
            if (isNew) {
                computeStartHandlePosition(start, offsetX, offsetY, buffer);
                startHandle.show(buffer[0], buffer[1]);
                computeEndHandlePosition(end, offsetX, offsetY, buffer);
                endHandle.show(buffer[0], buffer[1]);
            } else {
                start = p.getStartIndex();
                end = p.getEndIndex();
            }
            active = true;
            setSelectionRange(start, end);
            if (selectionListener != null)
                selectionListener.onViewReleased(StrongerTextViewWithFloatActionMenu.this);
        }

        /**
         * Returns true only when the handles were active, which lets handleTapSelection tell that
         * a tap was used to dismiss them. The pending highlight is removed before the popups are
         * dismissed.
         */
        public boolean hideHandles() {
            if (active) {
                clearPendingSelection();
                startHandle.hide();
                endHandle.hide();
                active = false;
                if (selectionListener != null)
                    selectionListener.onViewPressed(StrongerTextViewWithFloatActionMenu.this);
                return true;
            }
            return false;
        }

        /**
         * The overridden setSelection takes a start and a length, not an end, so the length |end -
         * start| is passed. For example, start 5 and end 8 give setSelection(5, 3), which
         * highlights 5 to 8.
         */
        private void setSelectionRange(int start, int end) {
            int min = Math.min(start, end);
            int max = Math.abs(end - start);
            setSelection(min, max);
        }

        /**
         * Turns a drag into a new offset for the dragged edge only. The span is reapplied only
         * when the offset really changes, while the handle follows the finger on every move. The
         * listener gets both the new and the previous handle coordinates.
         */
        public void onHandleMoved(CursorHandle handle, int newX, int newY, int lastX, int lastY) {
            if (!active)
                return;
            int oldOffset;
            if (handle == startHandle) {
                oldOffset = getCursorSelection().getStart();
            } else oldOffset = getCursorSelection().getEnd();
            // getOffsetAtTouch adds hysteresis around line breaks and line boundaries, so a small
            // jitter does not flip the offset.
            int newOffset = getOffsetAtTouch(newX, newY, oldOffset);
            if (newOffset != oldOffset) {
                if (handle == startHandle)
                    getCursorSelection().setStart(newOffset);
                else getCursorSelection().setEnd(newOffset);
                getCursorSelection().apply();
            }
            handle.updatePosition(newX, newY);
            if (selectionListener != null)
                selectionListener.onViewScrolled(StrongerTextViewWithFloatActionMenu.this, newX, newY, lastX, lastY);
        }

        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            // Leaving touch mode, for example on keyboard or trackball input, hides the handles
            // because their popups only follow touch drags.
            if (!isInTouchMode) {
                hideHandles();
            }
        }
    }

    public StrongerTextViewWithFloatActionMenu(Context context) {
        super(context);
        initView(false);
    }

    public StrongerTextViewWithFloatActionMenu(Context context, boolean readOnly) {
        super(context);
        initView(readOnly);
    }

    /**
     * The attribute must be read before initView, because initView checks inactive to decide
     * whether the view reacts to touch at all.
     */
    public StrongerTextViewWithFloatActionMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.StrongerTextViewWithFloatActionMenu);
        // Index 0 is the first attribute of the StrongerTextViewWithFloatActionMenu styleable;
        // false when it is unset.
        inactive = a.getBoolean(0,false);
        a.recycle();
        initView(false);
    }

    public StrongerTextViewWithFloatActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.StrongerTextViewWithFloatActionMenu);
        inactive = a.getBoolean(0,false);
        a.recycle();
        initView(false);
    }

    /**
     * Needs a layout, so it may only be called after the first layout pass; getLayout() is
     * dereferenced without a null check.
     */
    public int getLineTopAt(int i) {
        Layout layout = getLayout();
        int line = layout.getLineForOffset(i);
        return layout.getLineTop(line);
    }

    private SelectionController selectionController;
    private ContentClickListener clickContentCallback;
    private FloatMenuCallback floatMenuCallback;
    private ActionMenuCallback actionMenuCallback;

    public void setClickContentCallback(ContentClickListener clickContentCallback) {
        this.clickContentCallback = clickContentCallback;
    }

    public void setFloatMenuCallback(FloatMenuCallback floatMenuCallback) {
        this.floatMenuCallback = floatMenuCallback;
    }
    public void setCreateActionMenuCallBack(ActionMenuCallback actionMenuCallBack){
        this.actionMenuCallback = actionMenuCallBack;
    }

    /**
     * The current highlight range. setHighlightRange replaces this object, so callers should not
     * keep an old reference from getCursorSelection.
     */
    private SpanRange cursorSelection;

    public SpanRange getCursorSelection() {
        return cursorSelection;
    }

    private PopupWindow floatMenu;
    /**
     * The range shown while the floating menu is open; clearPendingSelection removes its span and
     * drops the reference.
     */
    private SpanRange pendingSelection;

    /**
     * Returns false for a newline and also for an offset outside the text, because the exception
     * from charAt is swallowed.
     */
    private boolean isNotNewlineAt(int off) {
        boolean ret = false;
        try {
            if (getText().charAt(off) != '\n') {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Corrects for getOffsetForHorizontal, which may return the character whose left edge is right
     * of the touch. For example, a touch at x=50 that returns an offset drawn at x=54 steps one
     * character left; otherwise the plain lookup is used.
     */
    public int findOffsetAtPoint(int x, int y) {
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            int primaryX = (int) layout.getPrimaryHorizontal(off);
            if (primaryX > x) {
                return layout.getOffsetToLeftOf(off);
            } else return getOffsetAtPoint(x, y);
        }
        return getOffsetAtPoint(x, y);
    }

    /**
     * Builds a horizontal bar with one TextView per label from actionMenuCallback, so that
     * callback must be set. It returns null when there are no labels, and the caller then drops
     * the selection. Measuring with UNSPECIFIED specs sizes the popup to its content.
     */
    private PopupWindow createActionMenu(int off) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dipToPxInContext(getContext(), 8.8f);
        int textPadding = ViewUtils.dipToPxInContext(getContext(), 15f);
        layout.setBackgroundResource(R.drawable.popup_action_menu_bg);
        PopupWindow popupWindow = null;
        String[] menuItems = actionMenuCallback.getMenuItems(off);
        if (null != menuItems && menuItems.length > 0) {
            for (int i = 0; i < menuItems.length; i += 1) {
                String item = menuItems[i];
                TextView txt = new TextView(getContext());
                txt.setGravity(Gravity.CENTER);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                txt.setTextColor(Color.parseColor("#333333"));
                // The first and last items get equal padding on all sides; inner items get (15dp -
                // 8.8dp) in pixels on left and right, so neighbours are spaced by about the text
                // padding.
                if (i == 0 || i == menuItems.length - 1)
                    txt.setPadding(padding, padding, padding, padding);
                else
                    txt.setPadding(textPadding - padding, padding, textPadding - padding, padding);
                txt.setText(item);
                txt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissActionMenu();
                        floatMenuCallback.onFloatMenuAction(item,cursorSelection.getStart(),cursorSelection.getEnd());
                        dismissSelectionController();
                    }
                });
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                param.gravity = Gravity.CENTER;
                layout.addView(txt, param);
            }
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int h = layout.getMeasuredHeight();
            int w = layout.getMeasuredWidth();
            popupWindow = new PopupWindow();
            popupWindow.setContentView(layout);
            popupWindow.setWidth(w);
            popupWindow.setHeight(h);
        }
        return popupWindow;
    }

    /**
     * Returns -1 when the view has no layout yet; callers such as selectParagraphAt treat negative
     * offsets as no hit.
     */
    public int getOffsetAtPoint(int x, int y) {
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForVertical(y);
            return layout.getOffsetForHorizontal(line, x);
        }
        return -1;
    }

    /**
     * Returns true only when a visible menu was dismissed. dismissListener runs only in that case,
     * so it pairs with prepareSelectionListener on the show path.
     */
    public boolean dismissActionMenu() {
        boolean ret = false;
        if (this.floatMenu != null && this.floatMenu.isShowing()) {
            this.floatMenu.dismiss();
            this.floatMenu = null;
            if (dismissListener != null) {
                dismissListener.run();
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Run before handles or the menu appear; in editable mode onShowPress runs it briefly and runs
     * dismissListener 100 ms later.
     */
    Runnable prepareSelectionListener;
    Runnable dismissListener;
    private boolean selectParagraphAt(int x, int y, Transcript p) {
        // The offset must lie inside the text and must not be a newline; otherwise nothing is
        // selected and false is returned.
        int off = findOffsetAtPoint(x, y);
        if (off < getText().length() && off > -1 && !isNewlineAt(off)) {
            // Selects up to two characters from the touched offset, capped at the text length. If
            // the second of them is a newline, only one character is selected. For example, off 5
            // gives off1 7, and a newline at index 6 makes the selection 5 to 6.
            int off1 = off + 2;
            if (off1 > getText().length()) {
                off1 = getText().length();
            }
            if (isNewlineAt(off1-1)) {
                showSelectionControls(off, off + 1,p);
            } else showSelectionControls(off, off1, p);
            return true;
        }
        return false;
    }

    /**
     * Treats an out-of-range offset as a newline, because ret stays true when subSequence throws.
     * At the text end this makes selectParagraphAt reject the touch.
     */
    private boolean isNewlineAt(int off) {
        boolean ret = true;
        try {
            ret = "\n".equalsIgnoreCase(getText().subSequence(off, off + 1).toString());
        } catch (Exception e) {

        }
        return ret;
    }

    private void clearPendingSelection() {
        if (pendingSelection != null) {
            pendingSelection.remove();
            pendingSelection = null;
        }
    }

    private void hideCursor() {
        setCursorVisible(false);
    }

    private void showCursor() {
        setCursorVisible(true);
    }

    /**
     * On API 10 and below the input type is set to TYPE_NULL, whatever the argument. Newer
     * versions try two method names by reflection, and each failure is ignored, so whichever
     * method exists takes the flag.
     */
    private void setSoftInputShown(boolean shown) {
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(false);
                method.invoke(this, shown);
            }
            catch(Exception e){
                // ignore
            }
            try {
                Method method = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(false);
                method.invoke(this, shown);
            }
            catch(Exception e){
                // ignore
            }
        }
    }

    /**
     * 更改光标颜色
     *
     * @param editText   目标EditText
     * @param color 光标颜色
     */
    public static void setCursorColor(@NonNull EditText editText, @ColorInt int color) {
        // Reads private TextView and Editor fields by reflection. Any missing field or access
        // failure is swallowed, so on platforms where this fails the cursor keeps its default
        // drawable.
        try {
            Field drawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
            drawableResField.setAccessible(true);
            int resId = drawableResField.getInt(editText);

            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            Field drawableField = editor.getClass().getDeclaredField("mCursorDrawable");
            drawableField.setAccessible(true);
            // Two tinted copies of the cursor drawable are stored; SRC_IN keeps the drawable's
            // shape and replaces its colour.
            Drawable[] drawables = new Drawable[2];
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                drawables[0] = editText.getContext().getDrawable(resId);
                drawables[1] = editText.getContext().getDrawable(resId);
            } else {
                drawables[0] = editText.getContext().getResources().getDrawable(resId);
                drawables[1] = editText.getContext().getResources().getDrawable(resId);
            }
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawableField.set(editor, drawables);
        } catch (Throwable ignored) {
        }
    }

    /**
     * When true, the view ignores all touches: onTouchEvent returns false and initView skips the
     * click setup and the gesture detector.
     */
    boolean inactive;

    /**
     * Order matters: the cursor and the action-mode callback are set before the filter, and
     * cursorSelection must exist before the SelectionController and any highlight call.
     */
    private void initView(boolean readOnly) {
        this.readOnly = readOnly;
        setCursorColor(this, Color.WHITE);
        setSoftInputShown(false);
        hideCursor();
        setActionModeCallback();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(Color.WHITE);
        setGravity(Gravity.FILL_HORIZONTAL);
        setLineSpacing(1, 1.2f);
        int lr_padding = ViewUtils.dipToPxInContext(getContext(), 4);
        setPadding(lr_padding, getPaddingTop(), lr_padding, getPaddingBottom());
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        setBackground(null);
        cursorSelection = new SpanRange();
        selectionController = new SelectionController();
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto != null) {
            // Lets the controller hide its handles when the window leaves touch mode.
            vto.addOnTouchModeChangeListener(selectionController);
        }
        installInputFilter();
        if (inactive) {
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
            return;
        }else {
            setClickable(true);
            // Only read-only views are long-clickable at first, and only long clicks open the
            // floating menu.
            setLongClickable(readOnly);
            ViewUtils.dipToPxInContext(getContext(), 12f);
            ViewUtils.dipToPxInContext(getContext(), 4f);
        }
        // Installs the listener that opens the floating menu; the argument false means the custom
        // long-press handling is on.
        setLongPressEnabled(false);
        gestureDetector = new GestureDetectorCompat(getContext(), new TextGestureListener(getContext()));
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    private PageProvider paragraphCallback;

    public void setParagraghInterface(PageProvider cb){
        this.paragraphCallback = cb;
    }

    /**
     * The flag is inverted with respect to the custom menu: true removes the listener so EditText
     * keeps its own long-press handling, and false installs the menu listener.
     */
    private void setLongPressEnabled(boolean enabled) {
        if (enabled) {
            setOnLongClickListener(null);
        } else {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu opens only when not in selection mode and neither click-only flag
                    // is set. The listener returns true either way, so the default long-press
                    // handling never runs.
                    if (mode != 1&& !doubleClickOnly.get()&&!singleClickOnly.get()) {
                        showSelectionMenu();
                    }
                    return true;
                }
            });
        }
    }
    /**
     * Show selection menu.
     * @return true when event consumed.
     */
    private boolean showSelectionMenu() {
        // Only read-only views show the menu. The old handles and pending range are cleared first,
        // and the touched character range is highlighted with selectParagraphAt before the menu is
        // built.
        if (readOnly) {
            dismissSelectionController();
            clearPendingSelection();
            int off = findOffsetAtPoint(touchX, touchY);
            Transcript p = getParagraphAt(off);
            if (selectParagraphAt(touchX, touchY, p)) {
                pendingSelection = getCursorSelection();
                dismissActionMenu();
                floatMenu = createActionMenu(off);
                if (floatMenu == null) {
                    dismissSelectionController();
                    clearPendingSelection();
                } else {

                    if (prepareSelectionListener != null) {
                        prepareSelectionListener.run();
                    }
                    int w = floatMenu.getWidth();
                    int h = floatMenu.getHeight();
                    // Centres the menu horizontally on the raw touch point, shifted 15 px right,
                    // with its bottom 8dp above the touch.
                    floatMenu.showAtLocation(StrongerTextViewWithFloatActionMenu.this, Gravity.NO_GRAVITY, rawTouchX - w / 2 + 15, rawTouchY - h -ViewUtils.dipToPxInContext(getContext(), 8));
                    if (clickContentCallback != null) {
                        clickContentCallback.onClickAt(off, mode);
                    }

                }
            }
        }
        return true;
    }

    public void setQuitWhenClickOutSide(boolean canQuitWhenClickOutSide) {
        this.quitWhenClickOutSide = canQuitWhenClickOutSide;
    }

    private ViewGestureListener selectionListener;
    private IndexListener modeChangeListener;
    /**
     * handle one tap on text area.
     * @return The first boolean indicates whether the menu is dismissed.
     * The second boolean indicates whether the handles is dismissed.
     */
    private Pair<Boolean, Boolean> handleTapSelection(boolean singleTap, boolean isDoubleClickOnly) {
        // Both dismiss calls run before the check, so a tap that closes an open menu or handles
        // does only that and nothing else.
        boolean dismissedMenu = dismissActionMenu();
        boolean dismissedHandles = dismissSelectionController();
        boolean valid = !dismissedHandles && !dismissedMenu;
        if (valid) {
            int offset = findOffsetAtPoint(touchX, touchY);
            if (mode == 1) {
                if (quitWhenClickOutSide) {
                    // With an area of 10..20, a tap mapped to offset 25 or 5 ends the edit, while
                    // offsets 10 to 20 leave it open.
                    boolean isNewArea = offset > selectionRight || (offset < selectionLeft);
                    if (isNewArea) {
                        endAreaEdit(offset);
                    }
                }
            } else {
                if (clickContentCallback != null) {
                    if (singleTap) {
                        // Kind 0 marks a plain tap on idle text; endAreaEdit uses kind 1 and
                        // passes the area text.
                        clickContentCallback.onEditEnded(offset, 0, isDoubleClickOnly);
                    } else {
                        clickContentCallback.onDoubleTap(offset, 0, (Object) null);
                    }
                }


            }
        }
        return new Pair<>(dismissedMenu, dismissedHandles);
    }

    /**
     * Needs clickContentCallback to be set. The area text is read before leaving selection mode,
     * because setSelectionMode(false) resets the bounds to -1.
     */
    public void endAreaEdit(int offset) {
        CharSequence seq = getTextSubSequence(selectionLeft, selectionRight);
        Log.d("new_content","content0:" + seq);
        clickContentCallback.onEditEnded(offset, 1, seq);
        setSelectionMode(false, offset);
    }

    /**
     * Returns null when the bounds are invalid (for example -1 after the mode is left), because
     * the exception from subSequence is caught.
     */
    private CharSequence getTextSubSequence(int left, int right) {
        CharSequence seq =null;
        try {
            Log.d("delete_paragraph","b");
            seq = getText().subSequence(left, right);
            if (TextUtils.isEmpty(seq)) {
                Log.d("delete_paragraph","b1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seq;
    }

    /**
     * For example, clamp(25, 10, 20) gives 20 and clamp(3, 10, 20) gives 10.
     */
    private int clamp(int value, int lower, int upper) {
        return Math.max(lower, Math.min(value, upper));
    }
    /**
     * The area bounds from before the last setModeArea call; handleSecondTap uses them to remove
     * the previous highlight. -1 means none.
     */
    int oldSelectionLeft = -1;
    int oldSelectionRight = -1;

    /**
     * Forgets the old bounds so no stale highlight is cleared, enters selection mode, then moves
     * the caret to offsetLeft. That move is clamped into the area by onSelectionChanged.
     */
    public void updateSelectionArea(int left,int right,int offsetLeft){
        setModeArea(left,right);
        oldSelectionLeft = -1;
        oldSelectionRight = -1;
        setSelectionMode(true,right - 2);
        setSelection(offsetLeft);
    }

    /**
     * The caret is placed at the left bound before the mode changes, so the later restore check
     * finds it inside the area.
     */
    public void selectArea(int selectionLeft, int selectionRight) {
        setModeArea(selectionLeft, selectionRight);
        oldSelectionLeft = -1;
        oldSelectionRight = -1;
        setSelection(selectionLeft);
        setSelectionMode(true, selectionLeft);
    }

    /**
     * The last caret bounds seen in onSelectionChanged; onTapWhenIdle tests selectionStart against
     * the area.
     */
    int selectionStart, selectionEnd;
    /**
     * The editable area in mode 1. The input filter shifts selectionRight on edits, and -1 means
     * no area.
     */
    int selectionLeft = -1, selectionRight = -1;

    public void setModeArea(int selectionL, int selectionR) {
        this.oldSelectionLeft = selectionLeft;
        this.oldSelectionRight = selectionRight;
        this.selectionLeft = selectionL;
        this.selectionRight = selectionR;
        Log.d("setModeArea", "left:" + selectionLeft + ",right:" + selectionRight + ",oldLf:" + this.oldSelectionLeft +",oldRi:" + this.oldSelectionRight);
    }

    public void setModeChangeListener(IndexListener modeChangeListener) {
        this.modeChangeListener = modeChangeListener;
    }

    public boolean isSelectionMode(){
        return mode == 1;
    }

    /**
     * The listener hears the new mode before any state changes. When leaving, the bounds are reset
     * to -1 before onSelectionModeExit and setHighlight run, so those get -1. Removing the
     * highlight still works because it goes by the stored span, not by the bounds.
     */
    public void setSelectionMode(boolean mode,int offset) {
        if (modeChangeListener != null) {
            modeChangeListener.onIndexChanged(mode?1:0);
        }
        if (mode) {
            this.mode = 1;
            setLongClickable(true);
            // Removing the custom callback brings back the system selection action mode while
            // editing the area.
            clearActionModeCallback();
            setLongPressEnabled(true);
            setSoftInputShown(true);
            setHighlight(true, selectionLeft, selectionRight);
            onSelectionAreaChanged(selectionLeft, selectionRight);
            scheduleSelectionRestore(offset);
        } else {
            setActionModeCallback();
            setLongClickable(true);
            setLongPressEnabled(false);
            hideCursor();
            this.mode = 0;
            setModeArea(-1, -1);
            hideKeyboard(getContext(), StrongerTextViewWithFloatActionMenu.this);
            setSoftInputShown(false);
            onSelectionModeExit(selectionRight);
            setHighlight(false, selectionLeft, selectionRight);
        }
    }

    private boolean isInSelection(int off) {
        return off <= selectionRight && off >= selectionLeft;
    }

    /**
     * After 100 ms, if either end of the current selection lies outside a valid area, the caret
     * jumps to the left bound; the cursor is shown in every case.
     */
    private void scheduleSelectionRestore(final int offset) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int a = getSelectionStart();
                int b = getSelectionEnd();
                if ((!isInSelection(a) || !isInSelection(b)) && selectionLeft >= 0) {
                    setSelection(selectionLeft);
                }
                showCursor();
            }
        }, 100);
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }
    private AtomicBoolean doubleClickOnly = new AtomicBoolean(false);
    private AtomicBoolean singleClickOnly = new AtomicBoolean(false);

    public void setAsDoubleClickableOnly(boolean doubleClickOnly){
        // compareAndSet from the opposite value sets the flag; if it already holds the requested
        // value, nothing changes.
        this.doubleClickOnly.compareAndSet(!doubleClickOnly,doubleClickOnly);
    }

    public void setAsSingleClickableOnly(boolean singleClickOnly){
        this.singleClickOnly.compareAndSet(!singleClickOnly,singleClickOnly);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Log.d("MyEditText", "s:" + selStart + ",e:" + selEnd + ",mode:" + mode + ",left:" + selectionLeft + ",right:" + selectionRight);
        int oldStart = selectionStart;
        selectionStart = selStart;
        selectionEnd = selEnd;

        // In idle mode a non-empty selection only reports index 0 to the mode listener.
        if (mode == 0) {
            if (selStart != selEnd) {
                if (modeChangeListener != null) {
                    modeChangeListener.onIndexChanged(0);
                }
            } else {
                 if(selectionLeft >= 0 && selectionRight >= 0) {
                }
            }
        } else {
            // keep the selection inside the editable area
            int newStart = clamp(selStart, selectionLeft, selectionRight);
            int newEnd = clamp(selEnd, selectionLeft, selectionRight);
            // A clamped value differs only when the selection left the area. The corrected
            // super.setSelection fires this method again with in-range values, which then reach
            // the superclass, so the early return skips the out-of-range pass.
            if (newStart != selStart || newEnd != selEnd) {
                try {
                    if (selStart == selEnd) {
                        if (selStart >= selectionLeft && selStart <= selectionRight) {
                            super.setSelection(newEnd);
                        } else {
                            super.setSelection(newStart);
                        }
                    } else {
                        super.setSelection(newStart, newEnd);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    boolean quitWhenClickOutSide = true;
    private void installInputFilter() {
        // keeps the editable area's bounds in step with edits and reports line breaks and deletions at its start
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(final CharSequence source, final int start, int end, final Spanned spanned, final int dstart, final int dend) {
                // Returning null keeps the source as typed; returning a non-null value replaces
                // it, which is how a deletion gets cancelled.
                CharSequence lock = null;
                Log.d("onNewLine", "source:" + source + ",i:" + start + ",i1:" + end + ",spanned:" + spanned.toString() + ",i2:" + dstart + ",i3:" + dend);
                if (mode == 0) {
                    // In idle mode a typed newline on its own is dropped.
                    if (!TextUtils.isEmpty(source) && "\n".equalsIgnoreCase(source.toString())) {
                        return "";
                    }
                } else {
                    // An empty source is a deletion. Deleting the character just before the area
                    // (dstart == selectionLeft - 1) is cancelled by returning the deleted text, and
                    // the rest of the area is reported. Any other deletion shrinks selectionRight
                    // by the deleted length, e.g. deleting 3 characters moves a right bound of 40
                    // to 37.
                    if (TextUtils.isEmpty(source)) {
                        if (selectionLeft - 1 == dstart) {
                            if (clickContentCallback != null) {
                                try {
                                    // The text from the area's start to its right bound is read
                                    // now, because the callback runs 10 ms later, after this edit.
                                    final String res = getText().subSequence(dstart + 1, selectionRight).toString();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            clickContentCallback.onMergeWithPrevious(dstart, res);
                                        }
                                    }, 10);
                                } catch (Exception e) {

                                }
                            }
                            lock = spanned.subSequence(dstart, dend);
                        } else {
                            selectionRight -= (dend - dstart);
                        }
                    } else if(!(selectionLeft>dstart||selectionRight<dstart)){
                        if ("\n".equalsIgnoreCase(source.toString()) && clickContentCallback != null) {
                            // A newline at the very start of the area is dropped without a split.
                            if (selectionLeft == dstart) {
                                return "";
                            }
                            // Splits the area at the caret: left is the text before the typed
                            // newline and rest is the text from it to the right bound. The newline
                            // itself is never inserted.
                            final String left = getText().subSequence(selectionLeft, dstart).toString();
                            final String rest = getText().subSequence(dstart, (selectionRight)).toString();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickContentCallback.onLineBreak(dstart, left, rest, selectionRight, selectionLeft);
                                }
                            }, 10);
                            return "";
                        } else {
                            // The right bound grows by the inserted length minus the replaced
                            // length; typing "ab" over one selected character adds 1.
                            if(!TextUtils.isEmpty(spanned)){
                                int offsert = end - start - (dend- dstart);
                                selectionRight += offsert;
                            }
                        }
                    }
                }
                return lock;
            }
        };
        setFilters(new InputFilter[]{filter});
    }

    /**
     * Removes the current area span if it is still attached, then optionally adds a translucent
     * one. SPAN_INCLUSIVE_INCLUSIVE makes text typed at either edge of the area extend the
     * highlight.
     */
    private void setHighlight(boolean selected, int leftIndex, int rightIndex) {
        try {
            if (selectionSpan != null) {
                if (-1 != getText().getSpanStart(selectionSpan)) {
                    getText().removeSpan(selectionSpan);
                }
                selectionSpan = null;
            }
        } catch (Exception e) {
        }
        if (selected) {
            selectionSpan = new BackgroundColorSpan(Color.parseColor("#40000000"));
            getText().setSpan(selectionSpan, leftIndex, rightIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    Object selectionSpan;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(inactive){
            return false;
        }
        // While touchBlocked is true every event is consumed without any action. Otherwise the
        // coordinates are saved first, because the gesture callbacks and the long-click listener
        // read them rather than the event.
        if (!touchBlocked) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            rawTouchX = (int) event.getRawX();
            rawTouchY = (int) event.getRawY();
            boolean ret = true;
            // The superclass sees the event only when the detector does not consume it, and
            // exceptions from it are ignored with the event counted as handled.
            if (gestureDetector == null || !gestureDetector.onTouchEvent(event)) {
                try {
                    ret = super.onTouchEvent(event);
                } catch (Exception e) {
                }
            }
            return ret;
        }
        return true;
    }

    private void onSelectionAreaChanged(int x, int y) {
    }

    private void onSelectionModeExit(int offset) {
    }

    public void hideKeyboard(Context ctx, View editText) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }


    /**
     * Removes the span held in cursorSelection at once; the handle popups themselves are hidden by
     * dismissSelectionController.
     */
    public void hideSelectionHandles() {
        cursorSelection.remove();
    }

    public void scheduleHandleHide(int delay) {
        postHideHandle(cursorSelection, delay);
    }

    /**
     * Removes the given range after the given delay; a negative delay does nothing.
     * @param toHide range to remove
     * @param delays delay in milliseconds
     */
    public void postHideHandle(final SpanRange toHide, int delays) {
        // A negative delay keeps the range until it is removed some other way; highlightRange with
        // -1 relies on this.
        if (delays >= 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    toHide.remove();
                }
            }, delays);
        }
    }

    public void setHighlightRange(int color, int start, int length, int duration) {
        // The end is start + length, so a range may reach the end of the text. With text length
        // 10, start 8 and length 2 give end 10. Start 8 with length 3 is rejected because 11 > 10.
        int end = start + length;
        if (start + length <= getText().length() && end>start) {
            // A new SpanRange over the live text replaces cursorSelection and is applied at once,
            // then its removal is scheduled after duration ms.
            cursorSelection = new SpanRange(getText(), new BackgroundColorSpan(color), start, end);
            cursorSelection.apply();
            scheduleHandleHide(duration);
        }
    }

    /**
     * Default colour for highlightRange, setSelection and highlightWithSpan.
     */
    private int highlightColor = Color.parseColor("#386c89");
    public void highlightRange(int start, int length, int duration) {
        setHighlightRange(highlightColor, start, length, duration);
    }

    @Override
    public void setSelection(int start, int stop) {
        // Instead of moving the caret, this paints a highlight that stays. stop is passed as a
        // length; the clamping in onSelectionChanged calls super.setSelection to move the real
        // caret.
        highlightRange(start, stop, -1);
    }

    Object spanObject;

    public void highlightWithSpan(int start, int stop, Object span) {
        // stop is used as a length both here and in setSpan, so the extra span covers start to
        // start + stop.
        setHighlightRange(highlightColor, start, stop, -1);
        setSpan(start, stop, span);
    }

    public void setSpan(int start, int stop, Object span) {
        // Only the last span is kept in spanObject, so clearSpan removes just that one.
        getText().setSpan(span, start, start + stop, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanObject = span;
    }

    public void clearSpan() {
        if (spanObject != null) {
            getText().removeSpan(spanObject);
            spanObject = null;
        }
    }

    /**
     * A handle drawn with the selection_cursor drawable inside its own popup. Clipping is turned
     * off so the handle can sit partly outside the window edges.
     */
    private class CursorHandle extends View {

        private int touchOffsetX;
        private int touchOffsetY;
        private SelectionController controller;
        private int handleWidth;
        private int handleHalfWidth;
        private int handleHeight;
        private int handleOffsetY;
        private int lastX;
        private int lastY;
        private PopupWindow popup;
        private Drawable handleDrawable;
        private boolean dragging;

        public CursorHandle(SelectionController controller) {
            super(StrongerTextViewWithFloatActionMenu.this.getContext());
            this.controller = controller;
            handleDrawable = getResources().getDrawable(R.drawable.selection_cursor);

            popup = new PopupWindow(this);
            popup.setClippingEnabled(false);
            handleHeight = handleDrawable.getIntrinsicHeight();
            handleWidth = handleDrawable.getIntrinsicWidth();
            popup.setWidth(handleWidth);
            popup.setHeight(handleHeight);
            handleHalfWidth = handleWidth / 2;
            handleOffsetY = 0;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(handleWidth, handleHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            handleDrawable.setBounds(0, 0, handleWidth, handleHeight);
            handleDrawable.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The offsets keep the grab point fixed relative to the handle's tip. With a
                    // half width of 20 and a touch at local x 5, touchOffsetX is 15, so a raw x of
                    // 300 maps to 315.
                    touchOffsetX = handleHalfWidth - (int) ev.getX();
                    touchOffsetY = handleOffsetY - (int) ev.getY();
                    lastX = x + touchOffsetX;
                    lastY = y + touchOffsetY;
                    dragging = true;
                    if (selectionListener != null) selectionListener.onViewLongPressed(StrongerTextViewWithFloatActionMenu.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int newX = x + touchOffsetX;
                    int newY = y + touchOffsetY;
                    controller.onHandleMoved(CursorHandle.this, newX, newY, lastX, lastY);
                    this.lastX = newX;
                    this.lastY = newY;
                    break;
                // On release both handles are placed from the final selection and the selection is
                // reported to actionMenuCallback, if one is set.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    controller.updateHandlePositions();
                    if (actionMenuCallback != null) {
                        actionMenuCallback.onMenuItemClick(getCursorSelection());
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        public boolean isShowing() {
            return popup.isShowing();
        }

        /**
         * Converts view coordinates to window coordinates with the shared location buffer,
         * centring the handle on x.
         */
        public void show(int x, int y) {
            final int[] coords = locationBuffer;
            StrongerTextViewWithFloatActionMenu.this.getLocationInWindow(coords);
            coords[0] += x - handleHalfWidth;
            coords[1] += y - handleOffsetY;
            popup.showAtLocation(StrongerTextViewWithFloatActionMenu.this, 0, coords[0], coords[1]);
        }

        /**
         * Passing -1 for width and height keeps the popup's size; nothing happens while the popup
         * is hidden.
         */
        private void updatePosition(int x, int y) {
            if (isShowing()) {
                popup.update(x - handleHalfWidth, y - handleOffsetY, -1, -1);
            }
        }

        public void hide() {
            dragging = false;
            popup.dismiss();
        }

    }

    /**
     * Scratch array shared on the UI thread by the location and scroll helpers. Each call
     * overwrites it, so its values are passed on before the next helper runs.
     */
    private final int[] locationBuffer = new int[2];

    /**
     * Outside a ScrollView this is the view's own scroll. Inside one it is the view scroll plus
     * the parent scroll, minus the parent's window x and left padding; for example 0 + 0 - 16 - 8
     * gives -24.
     */
    private int getScrollXInternal() {
        int scrollX = getScrollX();
        int offsetInWindow = 0;

        ViewParent parent = getParent();
        if (parent instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) parent;
            offsetInWindow = scrollX + scrollView.getScrollX();
            int[] buffered = locationBuffer;
            scrollView.getLocationInWindow(buffered);
            return offsetInWindow - buffered[0]- scrollView.getPaddingLeft();
        } else {
            return scrollX;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When the parent can report scrolling, the handles follow every scroll.
        if (getParent() instanceof ObservableScrollView) {
            ((ObservableScrollView) getParent()).addOnScrollChangedListener(new OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
                    selectionController.updateHandlePositions();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Popups are dismissed before the view leaves the window, since they are anchored to it.
        dismissActionMenu();
        dismissSelectionController();
        super.onDetachedFromWindow();
    }

    /**
     * When the end offset starts a new line, the handle goes to the right end of the previous
     * line, 6dp to the left, instead of the start of the next line. All other ends use the general
     * position.
     */
    private void computeEndHandlePosition(int off, int offsetX, int offsetY, int[] buffer) {
        if (off > 0) {
            Layout layout = getLayout();
            if (layout != null) {
                if (isLineStart(off)) {
                    // handleOffset is computed lazily and only once; dpToPx needs no context here.
                    if (handleOffset == 0) {
                        handleOffset = ViewUtils.dpToPx(6f);
                    }
                    int prev = off - 1;
                    int line = layout.getLineForOffset(prev);
                    float h = layout.getLineRight(line);
                    int v = layout.getLineBottom(line);
                    buffer[0] = (int) h - offsetX - handleOffset;
                    buffer[1] = v - offsetY + handleHeight;
                    return;
                }
            }
        }
        computeHandlePosition(off, offsetX, offsetY, buffer);
    }

    /**
     * If the start offset sits exactly at the right edge of a line that wraps after it, the handle
     * moves to the next offset so it is drawn at the start of the next line.
     */
    private void computeStartHandlePosition(int off, int offsetX, int offsetY, int[] buffer) {
        if (off < getText().length()) {
            Layout layout = getLayout();
            if (layout != null) {
                if (isLineStart(off + 1)) {
                    int line = layout.getLineForOffset(off);
                    float h = layout.getLineRight(line);
                    float v = layout.getPrimaryHorizontal(off);
                    if (v == h) {
                        off += 1;
                    }
                }
            }
        }

        computeHandlePosition(off, offsetX, offsetY, buffer);
    }

    private int handleOffset;
    int handleWidth, handleHeight;

    /**
     * Writes -1,-1 when there is no layout. Otherwise x is the caret position plus 4dp and y the
     * line bottom plus 2dp, both minus the scroll offsets. These outer fields are separate from
     * CursorHandle's own size fields.
     */
    private void computeHandlePosition(int off, int offsetX, int offsetY, int[] buffer) {
        assert buffer.length >= 2;
        if (handleWidth == 0) {
            handleWidth = ViewUtils.dpToPx(4f);
            handleHeight = ViewUtils.dpToPx(2f);
        }
        buffer[1]= buffer[0] = -1;
        Layout layout = getLayout();
        if (layout != null) {
            int line = layout.getLineForOffset(off);
            int bottom = layout.getLineBottom(line);
            buffer[0] = (int) layout.getPrimaryHorizontal(off) - offsetX + handleWidth;
            buffer[1] = bottom - offsetY + handleHeight;
        }
    }

    /**
     * Inside a ScrollView this is the view scroll plus the parent scroll minus the parent's window
     * y; for example, scrolls of 0 and 300 with a window y of 120 give 180.
     */
    private int getScrollYInternal() {
        int scrollY = getScrollY();
        if (getParent() instanceof ScrollView) {
            int offsetInWindow = scrollY + ((ScrollView) getParent()).getScrollY();
            int[] buffered = locationBuffer;
            ((ScrollView) getParent()).getLocationInWindow(buffered);
            scrollY = offsetInWindow - buffered[1];
        }
        return scrollY;
    }

    private boolean isLineStart(int off) {
        return off > 0 && getLayout().getLineForOffset(off) == getLayout().getLineForOffset(off - 1) + 1;
    }

    /**
     * Maps a handle position to a text offset with hysteresis. It returns -1 without a layout. The
     * old offset and the new result are each moved across a line wrap only when the touch passes
     * the midpoint between the character and the line's right edge.
     */
    private int getOffsetAtTouch(int newX, int newY, int oldOffset) {
        Layout layout = getLayout();
        if(layout  == null) return -1;
        int offsetY = getScrollYInternal();
        int offsetX = getScrollXInternal();
        int localY = newY + offsetY;
        int localX = newX + offsetX;
        int line = getLayout().getLineForVertical(localY);
        if (isLineStart(oldOffset)) {
            int before = (int) layout.getPrimaryHorizontal(oldOffset - 1);
            int right = (int) layout.getLineRight(line);
            // Midpoint between the character and the line end; with before 100 and right 140, at
            // is 120, so x 121 moves the offset back.
            int at = right - (right - before) / 2;
            if (localX > at) {
                oldOffset -= 1;
            }
        }
        int prevLine = layout.getLineForOffset(oldOffset);
        int top = layout.getLineTop(prevLine);
        int bottom = layout.getLineBottom(prevLine);
        int halfHeight = (bottom - top) / 2;
        // stay on the previous line while the touch is less than half a line into a neighbouring one
        if (line == prevLine + 1 && localY - bottom < halfHeight) {
            line = prevLine;
        } else if (line == prevLine - 1 && top - localY < halfHeight) {
            line = prevLine;
        }
        int off = layout.getOffsetForHorizontal(line, localX);
        if (off < getText().length() - 1) {
            if (isLineStart(off + 1)) {
                int before = (int) layout.getPrimaryHorizontal(off);
                int right = (int) layout.getLineRight(line);
                int at = right - (right - before) / 2;
                if (localX > at) {
                    off += 1;
                }
            }
        }
        return off;
    }

    /**
     * Returns false when no handles were showing.
     */
    public boolean dismissSelectionController() {
        return selectionController.hideHandles();
    }

    private int touchX, touchY, rawTouchX, rawTouchY;

    public void setPrepareShowSelectionControlsListener(Runnable listener) {
        this.prepareSelectionListener = listener;
    }

    public void setAfterSelectionControlsDismissListener(Runnable listener) {
        this.dismissListener = listener;
    }

    /**
     * Asserts that the range lies inside the text, with an end of at most the length. The prepare
     * listener runs before the handles are placed.
     */
    public void showSelectionControls(int start, int end,Transcript p) {
        assert start >= 0 && end >= 0;
        assert start < getText().length() && end <= getText().length();
        if (prepareSelectionListener != null) {
            prepareSelectionListener.run();
        }
        selectionController.showHandles(start, end,p);
    }

    public class TextGestureListener extends GestureDetector.SimpleOnGestureListener {
        public Context context = null;
        boolean longPressed;

        public TextGestureListener(Context context) {
            this.context = context;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        /**
         * In editable mode a press briefly signals the selection UI: prepare runs at once and
         * dismiss 100 ms later. In read-only mode nothing extra happens.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            if(!readOnly) {
                if (prepareSelectionListener != null) {
                    prepareSelectionListener.run();
                    if (dismissListener != null) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissListener.run();
                            }
                        }, 100);
                    }
                }
            }else if(readOnly){
                if(mode == 1){
                }
            }
            super.onShowPress(e);
        }

        /**
         * Empty, so long presses are left to the view's long-click listener.
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean ret = true;
            try{
                boolean isDoubleClickOnly = false;
                isDoubleClickOnly = doubleClickOnly.get();
                // doubleClickOnly goes to handleTapSelection. In double-click-only mode, nothing beyond
                // the tap handling runs.
                Pair<Boolean, Boolean> p = handleTapSelection(true, isDoubleClickOnly);
                if (isDoubleClickOnly) {
                } else if (p.first) {
                } else if (isSelectedParagraphNonEmpty()) {
                } else {
                    if (mode == 0) ret = onTapWhenIdle();
                    else {
                        handleSecondTap();
                    }
                }
            }catch(Exception e1){
            }
            return ret;
        }



        /**
         * Only when outside taps do not end the edit: the previous area highlight is removed using
         * the old bounds and the mode is entered again at the tapped offset.
         */
        private void handleSecondTap() {
            if (!quitWhenClickOutSide) {
                int offset = findOffsetAtPoint(touchX, touchY);
                if (oldSelectionLeft >= 0 && oldSelectionRight >= 0) {
                    setHighlight(false, oldSelectionLeft, oldSelectionRight);
                }
                setSelectionMode(true, offset);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("gesture", "double taps");
            try{
                if(mode == 1){
                    handleSecondTap();
                }else {
                    handleTapSelection(false,false);
                    if(voiceType == 2){
                        LogHelper.log("22SJBF");
                    }else LogHelper.log("122SJBF");
                }
            }catch(Exception e1){}
            return true;
        }

        /**
         * Runs before the tap is confirmed. It acts only on a character that is not a newline
         * inside a paragraph whose isDirty() is false. In idle mode it reports onLongClickAt; in
         * selection mode, outside the area, it hides the cursor when read-only or otherwise
         * reports the area text and the offset.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int off = findOffsetAtPoint(touchX, touchY);
            boolean isNonent = isParagraphNonEmpty(off);
            boolean isNewLine = isNotNewlineAt(off);
            if (isNonent&&isNewLine) {
                if(mode == 0){
                    if (clickContentCallback != null) {
                        clickContentCallback.onLongClickAt(off, mode);
                    }
                } else if(!(isInSelection(off)) ){
                    longPressed = true;
                    if (readOnly) {
                        hideCursor();
                    }else if(clickContentCallback != null){
                        CharSequence seq = getTextSubSequence(selectionLeft, selectionRight);
                        clickContentCallback.onTextInserted(off, off, seq);
                        clickContentCallback.onLongClickAt(off,mode);
                    }

                }
            }
            return super.onSingleTapUp(e);
        }

    }

    boolean touchBlocked = false;

    private void clearActionModeCallback() {
        this.setCustomSelectionActionModeCallback(null);
    }

    /**
     * Returning false from onCreateActionMode cancels the system selection action mode, so its
     * toolbar never appears while idle.
     */
    private void setActionModeCallback() {
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
    }

    /**
     * Returns null when no PageProvider is set.
     */
    private Transcript getParagraphAt(int offset) {
        Transcript ret = null;
        if (this.paragraphCallback != null) {
            ret = paragraphCallback.getPage(offset);
        }
        return ret;
    }

    /**
     * Uses the last recorded touch point, so it only describes the most recent touch.
     */
    public Transcript getSelectedParagraph() {
        Transcript transcript = null;
        if(paragraphCallback == null){return null;}
        int off = findOffsetAtPoint(touchX, touchY);
        transcript = getParagraphAt(off);
        return transcript;
    }

    private boolean isSelectedParagraphNonEmpty() {
        Transcript fragment = getSelectedParagraph();
        return fragment != null && fragment.isDirty();
    }

    private boolean isParagraphNonEmpty(int off) {
        Transcript fragment = getParagraphAt(off);
        return fragment != null && !fragment.isDirty();
    }

    /**
     * Always returns true, so the tap counts as handled. Selection mode starts only when text
     * exists, an area is set and the caret start lies inside it; read-only views also log an event
     * code chosen by voiceType.
     */
    private boolean onTapWhenIdle() {
        if(!canModify) {
            if (!TextUtils.isEmpty(toastTxtWhenCannotModify)) {
                ToastHelper.makeText(getContext(), toastTxtWhenCannotModify, 0).showDefault();
            }
            return true;
        }
        if (mode == 0) {
            if (!TextUtils.isEmpty(getText())) {
                Log.d("StrongerTextView","before if");
                if (selectionLeft >= 0 && selectionRight >= 0 && isInSelection(selectionStart)) {
                    Log.d("StrongerTextView","after if");
                        setSelectionMode(true, selectionStart);
                        if (readOnly) {
                            LogHelper.log(voiceType == 2?"22BJ":"122BJ");
                        }
                }else  Log.d("StrongerTextView","in if");
            }
            return true;
        }
        return true;
    }

}
