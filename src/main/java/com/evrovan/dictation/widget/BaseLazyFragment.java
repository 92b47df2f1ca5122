package com.evrovan.dictation.widget;

import android.os.Bundle;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 懒加载Fragment: {@link #initLazyView} runs once, when the fragment is first shown (a tab loaded
 * hidden waits until its tab is selected).
 */
public abstract class BaseLazyFragment extends SupportFragment {

    private boolean lazyViewInitialized = false;
    private Bundle savedState;

    protected abstract void initLazyView(Bundle savedInstanceState);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        if (!isHidden()) {
            initLazyViewOnce();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initLazyViewOnce();
        }
    }

    private void initLazyViewOnce() {
        if (!lazyViewInitialized) {
            lazyViewInitialized = true;
            initLazyView(savedState);
        }
    }
}
