/*
 * A two-choice screen for whether sync runs only on Wi-Fi or on any network. Each item's click
 * writes the choice to AppSettings and then redraws both items from that stored value, so the
 * checked state always mirrors the setting rather than the tap.
 */
package com.evrovan.dictation.setting;

import android.os.Bundle;
import android.view.View;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.LogHelper;
import com.evrovan.dictation.widget.DictationSelectItemView;
import com.evrovan.dictation.widget.SledogBaseActivity;

public class AudioUploadSettingActivity extends SledogBaseActivity {

	private DictationSelectItemView wifiItem;
	private DictationSelectItemView allItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_audio_upload);

		wifiItem = (DictationSelectItemView) findViewById(R.id.audio_upload_wifi);
		allItem = (DictationSelectItemView) findViewById(R.id.audio_upload_all);

		wifiItem.applySelectStyle();
		allItem.applySelectStyle();

		wifiItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.setSyncOnlyWifi(true);
				refreshSelection();
				LogHelper.log("40TBYPGB");
			}
		});

		allItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppSettings.setSyncOnlyWifi(false);
				refreshSelection();
				LogHelper.log("40TBYP");
			}
		});

		// Sets the initial checks from the stored setting when the screen opens.
		refreshSelection();
	}

	private void refreshSelection() {
		// Exactly one item is checked at a time: the Wi-Fi item when the setting is on, the other
		// item otherwise.
		if (AppSettings.isSyncOnlyWifi()) {
			wifiItem.setChecked(true);
			allItem.setChecked(false);
		} else {
			wifiItem.setChecked(false);
			allItem.setChecked(true);
		}
	}
}
