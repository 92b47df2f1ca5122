/*
 * Shows a Bluetooth guide screen. On confirm, it records that the guide was shown only if the
 * checkbox is checked. It then closes itself and opens RecordPage with mode 1, record type 2 and
 * the tag id it received.
 */
package com.evrovan.dictation.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.widget.CheckBoxButton;
import com.evrovan.dictation.widget.SledogBaseActivity;

public class GuideBluetoothActivity extends SledogBaseActivity {
	
	private Button confirmButton;
	private CheckBoxButton checkBox;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_bluetooth_layout);
        
        this.checkBox = (CheckBoxButton) findViewById(R.id.btn_check);
        
        // A missing extra yields 0, which is passed on to RecordPage unchanged.
        final long tagId = getIntent().getLongExtra("dictation_tag_id", 0L); 
        
        confirmButton = (Button) findViewById(R.id.guide_btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					AppSettings.setGuideBluetoothPoped();
				}
				// finish() only schedules the close, so starting RecordPage afterwards still
				// works, and this screen is not left on the back stack.
				finish();
				Intent intent = new Intent(GuideBluetoothActivity.this, RecordPage.class);
				intent.putExtra("mode", 1);
				intent.putExtra("record_type", 2);
				intent.putExtra("dictation_tag_id", tagId);
				startActivity(intent);
			}
		});
    }
}
