/*
 * Runs background translation of cached voice records one at a time while Wi-Fi is connected, and
 * lets a foreground request preempt it. lock guards enabled, the pending queue, state and
 * activeTask; synchronized is reentrant, so the nested helpers can take it again. startSync loads
 * the queue on the executor, and startNextTransfer pops one entry per thread. It chains to the
 * next entry when a record is already complete, when one fails, or when a session runs
 * TransferTrigger. cancelSync clears the queue and cancels the active session; loss of Wi-Fi, a
 * refresh and startTranslation all call it.
 */
package com.evrovan.framework.translation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.evrovan.framework.cache.CacheDao;
import com.evrovan.framework.cache.DictationDaoProvider;
import com.evrovan.framework.net.NetworkManager;
import com.evrovan.framework.net.NetworkStatus;
import com.evrovan.framework.net.NetworkStatusListener;
import com.evrovan.framework.net.RefreshCallback;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.PreferenceUtil;
import com.evrovan.speech.framework.recognize.VoiceRecord;

import java.util.ArrayList;
import java.util.List;

public class TranslationScheduler implements RefreshCallback, NetworkStatusListener {

	private TransferTrigger translator;
	volatile ScheduleState state = ScheduleState.IDLE;
	private TaskScheduler executor;
	private Context context;
	private boolean enabled = true;

	private Object lock = new Object();
	private List<ScheduleEntry> pendingItems = new ArrayList<ScheduleEntry>();
	private volatile TranslationSession activeTask;

	public TranslationScheduler(Context context) {
		super();
		this.context = context;
		this.translator = new TransferTrigger();
		this.executor = SystemHolder.getInstance().getComponent(TaskScheduler.class);
	}

	public void setEnabled(boolean enabled) {
		Log.d("Schedule", "setEnable:" + enabled);
		synchronized (lock) {
			this.enabled = enabled;
		}
	}

	private CacheDao getDictationDao() {
		return SystemHolder.getInstance().getComponent(DictationDaoProvider.class).getDao();
	}

	/**
	 * Replaces the queue with every id-type pair the cache DAO lists, in the DAO's order.
	 */
	private void loadPendingItems() {
		synchronized (lock) {
			clearPendingItems();
			CacheDao dao = getDictationDao();
			List<Pair<Long, Integer>> idTypePairs = dao.listIdTypes();
			for (Pair<Long, Integer> idTypePair : idTypePairs) {
				ScheduleEntry item = new ScheduleEntry(idTypePair.first, idTypePair.second);
				pendingItems.add(item);
			}
		}
	}

	private ScheduleEntry pollItem() {
		synchronized (lock) {
			ScheduleEntry result = null;
			if (pendingItems.isEmpty()) {
				result = null;
			} else {
				result = pendingItems.get(0);
				pendingItems.remove(0);
			}
			return result;
		}
	}

	private void clearPendingItems() {
		synchronized (lock) {
			pendingItems.clear();
		}
	}

	/**
	 * Allows a sync at most once per 12 hours and stores the current time whenever it allows one,
	 * so a true result uses up the window; with no stored value (-1), the first call returns true.
	 */
	private boolean shouldSync() {
		synchronized (lock) {
			long last = PreferenceUtil.getLong("sche_last", -1);
			long now = System.currentTimeMillis();
			boolean result = false;
			final long half_day = 12 * 60 * 60 * 1000;
			if (now - last > half_day) {
				result = true;
				PreferenceUtil.putLong("sche_last", now);
			} else {
				result = false;
			}
			return result;
		}
	}

	public void startSync() {
		boolean delay = false;
		synchronized (lock) {
			if (!enabled) {
				return;
			}
			if (!shouldSync()) {
				return;
			}
			if (state == ScheduleState.RUNNING) {
				return;
			}
			state = ScheduleState.RUNNING;
		}
		// cancelSync sets the state back to IDLE and returns the stopped session's trans id, or -1
		// if there was none; a stopped session makes the loader wait 500 ms first.
		delay = 	cancelSync()!=-1;
		postSync(delay);
	}

	private void postSync(final boolean delay) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				if (delay) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				loadPendingItems();
				startNextTransfer();
			}
		});
	}

	private boolean isNetworkAvailable() {
		NetworkManager mgr = SystemHolder.getInstance().getComponent(NetworkManager.class);
		NetworkStatus status = mgr.getStatus();
		return status.isWifiConnected();
	}

	class TransferTrigger implements Runnable {

		@Override
		public void run() {
			startNextTransfer();
		}

	}

	/**
	 * The entry is polled before the Wi-Fi check, so without Wi-Fi it is dropped and the scheduler
	 * goes IDLE.
	 */
	private void startNextTransfer() {
		synchronized (lock) {
			final ScheduleEntry entry = pollItem();
			if (isNetworkAvailable() && entry != null) {
				final VoiceRecord request = VoiceRecord.get(entry.getStartTime());
				state = ScheduleState.RUNNING;

				Thread promise = new Thread(new Runnable() {
					@Override
					public void run() {
						TranslationSession session = null;
						try {
							// Rechecked on the new thread: a cancelSync or setEnabled(false) that
							// happens after the thread was created makes it exit without a
							// session.
							synchronized (lock) {
								if (!enabled || state == ScheduleState.IDLE) {
									return;
								}
								// A completed record creates no session; the next item follows.
								if(!request.isCompleted()){
									TranslationConfig config = new TranslationConfig(2*60*1000, entry.getType());
									
									session = new TranslationSession(context, request, config, translator);
									activeTask = session;
								}

							}
							// resumeUpload runs outside the lock, so cancelSync can reach the
							// session while it uploads.
							if (session != null) {
								session.resumeUpload();
							} else {
								startNextTransfer();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failure on one record moves on to the next instead of ending the
							// chain.
							startNextTransfer();
						}
					}
				}, "shc_t" + entry.getStartTime());
				promise.start();
			} else {
				state = ScheduleState.IDLE;
				activeTask = null;
			}
		}
	}

	@Override
	public void checkForUpdate(NetworkStatus status) {
		// A null status is treated the same as lost Wi-Fi.
		if (status == null || !status.isWifiConnected()) {
			cancelSync();
		} else {
			startSync();
		}
	}

	@Override
	public void onRefresh() {
		cancelSync();
	}

	enum ScheduleState {
		IDLE, RUNNING
	}

	/**
	 * Returns the active session's trans id, or -1. Any exception from reading the id or from
	 * cancelling is swallowed, and activeTask is cleared either way.
	 */
	private long stopActiveTask() {
		synchronized (lock) {
			long transId = -1;
			try {
				if (activeTask != null) {
					transId = activeTask.getSession().getTransId();
					activeTask.cancel();
				}
			} catch (Exception e) {
			}
			activeTask = null;
			return transId;
		}
	}

	public long cancelSync() {
		synchronized (lock) {
			state = ScheduleState.IDLE;
			clearPendingItems();
			return stopActiveTask();
		}
	}

	/**
	 * Cancels background sync first, then runs this session asynchronously as the active task.
	 * When its upload returns, the state goes back to IDLE, unless something else has started since.
	 */
	public void startTranslation(int type, VoiceRecord request, Runnable onTranslate, TranslationListener callback) {
		synchronized (lock) {
			// Drops the queue and cancels any running session, then sets the state to RUNNING for
			// this one.
			cancelSync();
			state = ScheduleState.RUNNING;
			TranslationConfig config = new TranslationConfig(2*60*1000, type);
			final TranslationSession session = new TranslationSession(context, request, config, onTranslate, callback);
			activeTask = session;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						session.resumeUpload();
					} catch (Exception e) {
						e.printStackTrace();
					}
					synchronized (lock) {
						if (activeTask == session) {
							state = ScheduleState.IDLE;
							activeTask = null;
						}
					}
				}
			}).start();
		}
	}
}
