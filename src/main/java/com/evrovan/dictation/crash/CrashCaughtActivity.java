package com.evrovan.dictation.crash;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evrovan.dictation.R;

/**
 * Shows the stack trace that CrashHandler passes in the "stacktrace" extra.
 */
public class CrashCaughtActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_caught_layout);
		TextView stacktrace = (TextView) findViewById(R.id.crash_stacktrace);
		stacktrace.setText(getIntent().getStringExtra("stacktrace"));
	}

}
