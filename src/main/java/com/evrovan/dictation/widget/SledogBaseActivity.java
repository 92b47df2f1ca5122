package com.evrovan.dictation.widget;

import com.evrovan.dictation.widget.swipebackactivity.SwipeBackActivity;

/**
 * 基础Activity of the app's pages: each closes with a swipe from the left edge.
 */
public class SledogBaseActivity extends SwipeBackActivity {
}
