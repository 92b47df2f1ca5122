/*
 * Shows the splash layout and plays an animation in the gif view, then forwards the launch intent
 * to the record page. Navigation is scheduled when playback completes, or right away if player
 * setup throws. A pending navigation is cancelled and the player stopped when the activity is
 * destroyed.
 */
package com.evrovan.dictation.startup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.record.pages.RecordPage;
import com.evrovan.framework.callback.CompletionCallback;
import com.evrovan.framework.handler.HandlerService;
import com.evrovan.framework.service.ServiceManager;

public class ShortcutSplashActivity extends AppCompatActivity {

	private Runnable      navigateRunnable;
	private GifPlayer     gifPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_layout);
		try {
			ImageView gifIv = (ImageView) findViewById(R.id.gif);
			gifPlayer = new GifPlayer(gifIv);
			gifPlayer.play(new CompletionCallback() {
				@Override
				public void onComplete() {
					scheduleNavigation();
				}
			});
		} catch (Exception e) {
			// Any setup failure still leads on to the record page, so the splash never blocks
			// launch.
			scheduleNavigation();
		}
	}

	/** Opens the record page, carrying over the launch intent, after a short delay. */
	private void scheduleNavigation() {
		// Posting the same instance each time lets cancelNavigation remove exactly what was
		// posted.
		if (navigateRunnable == null) {
			navigateRunnable = new Runnable() {
				@Override
				public void run() {
					// The clone keeps the launch action, data and extras, and only the target
					// class changes.
					Intent i = (Intent) getIntent().clone();
					i.setClass(ShortcutSplashActivity.this, RecordPage.class);
					startActivity(i);
					finish();
				}
			};
		}
		ServiceManager.getInstance().getService(HandlerService.class).postDelayed(navigateRunnable, 50L);
	}

	private void cancelNavigation() {
		if (navigateRunnable != null) {
			ServiceManager.getInstance().getService(HandlerService.class).removeCallbacks(navigateRunnable);
		}
		if (gifPlayer != null) {
			gifPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Guarded so a failure while cancelling still lets super.onDestroy run.
			cancelNavigation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
