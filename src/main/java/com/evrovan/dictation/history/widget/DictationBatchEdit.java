/*
 * A container view that inflates the batch-edit bar's layout into itself when built. Its only
 * constructor takes attributes, as a layout inflater calls it.
 */
package com.evrovan.dictation.history.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evrovan.dictation.R;

/**
 * 批量编辑栏: done, select all, move and delete.
 */
public class DictationBatchEdit extends FrameLayout {

    public DictationBatchEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_dictation_batch_edit_layout, this);
    }
}
