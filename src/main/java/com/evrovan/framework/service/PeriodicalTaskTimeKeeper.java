/*
 * Decides when a periodic task may run and counts its failed attempts. The last-run time and the
 * retry count are kept in the default SharedPreferences from DefaultSys, so they outlive this
 * object and are shared by any keeper built with the same key. Callers check isTimeDue, call
 * updateTimeKeeper after a run, and pair incrementRetryCount with clearRetryCount around failures.
 * DefaultSys.setCurrent must have run before any method here reads the settings.
 */
package com.evrovan.framework.service;

import android.content.SharedPreferences;

import com.evrovan.framework.net.INetworkStatus;
import com.evrovan.framework.sys.DefaultSys;

public class PeriodicalTaskTimeKeeper {
	private final String mTimeKeeperKey;
	private final String mRetryCountKeeperKey;
	private final long mPeriod;
	private final boolean mRunInNonWifi;	
	private final int mRetryCount;
	public static final int DEFAULT_RETRY_COUNT = 5;
	public PeriodicalTaskTimeKeeper(final long period, final String timeKeeperKey, int retryCount, boolean runInNonWifi) {
		mPeriod = period;
		mTimeKeeperKey = timeKeeperKey;
		// The retry key is derived from the time key, e.g. "sync" gives "sync_retry".
		mRetryCountKeeperKey = mTimeKeeperKey + "_retry";		
		mRunInNonWifi = runInNonWifi;
		mRetryCount = retryCount;
	}
	
	public PeriodicalTaskTimeKeeper(final long period, final String timeKeeperKey, boolean runInNonWifi) {
		this(period, timeKeeperKey, DEFAULT_RETRY_COUNT, runInNonWifi);	
	}
	
	
	public boolean isTimeDue(final INetworkStatus ns) {
		boolean result = false;
		final long timeNow = System.currentTimeMillis();
		final long lastTime = getLastTimeKeeper();
		// A key never written reads as 0, so the first check is due at once.
		if(timeNow - lastTime >= mPeriod){
			if(!mRunInNonWifi){
				// A null network status counts as Wi-Fi being available.
				if(ns == null || ns.wifiAvailable()){
					result = true;
				}
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	private SharedPreferences getSetting(){
		return DefaultSys.getCurrent().getDefaultSetting();
	}
	
	public void updateTimeKeeper(){
		getSetting().edit().putLong(mTimeKeeperKey, System.currentTimeMillis()).commit();
	}
	
	public long getLastTimeKeeper(){
		return getSetting().getLong(mTimeKeeperKey, 0L);
	}
	
	/*
	 * return true once the retry count has reached the limit
	 */
	public boolean incrementRetryCount(){
		final SharedPreferences sp = getSetting();
		final long old = sp.getLong(mRetryCountKeeperKey, 0);
		getSetting().edit().putLong(mRetryCountKeeperKey, old +1).commit();
		// With the default limit of 5, the fifth call (old = 4) returns true, and later calls keep
		// returning true until clearRetryCount removes the counter.
		return (old + 1) >= mRetryCount;
	}
	
	public void clearRetryCount(){
		getSetting().edit().remove(mRetryCountKeeperKey).commit();
	}
}
