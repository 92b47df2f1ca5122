/*
 * Shows the recording tab's three buttons, and each one starts the RecordPage activity. The
 * buttons differ only in the integer sent as the record_type extra: 0 for the write button, 1 for
 * note and 2 for interview. RecordPage must therefore read that extra under the same key.
 */
package com.evrovan.dictation.record.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.widget.BaseLazyFragment;

/**
 * @Description 录音界面主Fragment
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.record.main
 */
public class RecordMainFragment extends BaseLazyFragment {

    //三种功能的按钮
    private View mBtnWrite;
    private View mBtnNote;
    private View mBtnInterview;

    public static RecordMainFragment newInstance() {
        Bundle args = new Bundle();
        RecordMainFragment fragment = new RecordMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_record_main_layout, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        // All three buttons open the record screen, each with its record type (RecordPage.typeNames).
        mBtnWrite = view.findViewById(R.id.record_write);
        mBtnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // _mActivity is the host activity held by the Fragmentation SupportFragment base,
                // used here as the Intent's context.
                Intent intent = new Intent(_mActivity, RecordPage.class);
                intent.putExtra("record_type", 0);
                startActivity(intent);
            }
        });

        mBtnNote = view.findViewById(R.id.record_note);
        mBtnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity,RecordPage.class);
                // Same intent as the write button except for record type 1.
                intent.putExtra("record_type", 1);
                startActivity(intent);
            }
        });

        mBtnInterview = view.findViewById(R.id.record_interview);
        mBtnInterview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_mActivity,RecordPage.class);
                // Same intent again, with record type 2.
                intent.putExtra("record_type", 2);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initLazyView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
