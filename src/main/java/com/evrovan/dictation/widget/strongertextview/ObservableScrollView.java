/*
 * ScrollView that reports every scroll change to any number of registered listeners and can be
 * frozen so that programmatic scroll calls are ignored. Listeners are notified in registration
 * order after the base class has handled the change.
 */
package com.evrovan.dictation.widget.strongertextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ObservableScrollView extends ScrollView {

    private ArrayList<OnScrollChangedListener> scrollListeners;

    public ObservableScrollView(Context context) {
        super(context);
        initView();
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Not treated as a scroll container, so the window will not resize it for the soft input
        // area.
        setScrollContainer(false);
        scrollListeners = new ArrayList<OnScrollChangedListener>(2);
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : scrollListeners) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * While true, setScrollY, scrollBy and scrollTo do nothing; onScrollChanged still forwards any
     * change that does happen.
     */
    boolean frozen;

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    @Override
    public void setScrollY(int y) {
        if (!frozen) {
            super.setScrollY(y);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (!frozen) {
            super.scrollBy(x, y);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!frozen) {
            super.scrollTo(x, y);
        }
    }
}
