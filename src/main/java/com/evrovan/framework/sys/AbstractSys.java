/*
 * Base for the app-wide runtime: it keeps the application context and lazily creates, then reuses,
 * services, the default database helper and the default SharedPreferences. Subclasses supply each
 * of these through the abstract factory methods. Each lazy value has its own lock, so concurrent
 * first calls create it only once.
 */
package com.evrovan.framework.sys;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public abstract class AbstractSys {
	public Context getAppContext(){
		return this.mAppContext;
	}
	
	/**
	 * Holding the map lock means concurrent first requests for one class call createService only
	 * once.
	 */
	public <T> T getService(Class<T> svcClz) {
		synchronized(mCachedSvcMap) {
			return getServiceNoLock(svcClz);
		}
	}
	
	public SQLiteDatabase getDefaultDB(){
		return getDefaultDB(false);
	}
	

	public SharedPreferences getDefaultSetting(){
		synchronized(mLockForSetting){
			if(mDefaultSetting == null){
				mDefaultSetting = CreateDefaultSetting();
			}
			return mDefaultSetting;
		}
	}
	/**
	 * Only creating the helper is locked; opening the database runs outside the lock on the shared
	 * helper.
	 */
	public SQLiteDatabase getDefaultDB(boolean readOnly) {
		final SQLiteOpenHelper helper;
		synchronized(mLockForDBHelper) {
			if (mDefaultDBOpenHelper == null) {
				mDefaultDBOpenHelper = CreateDefaultDBOpenHelper();
			}
			helper = mDefaultDBOpenHelper;
		}
		
		SQLiteDatabase db;
		if (readOnly) {
			db = helper.getReadableDatabase();
		}
		else {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Callers must hold the mCachedSvcMap lock. A null from createService is logged and not
	 * cached, so the next request tries to create the service again.
	 */
	protected <T> T getServiceNoLock(final Class<T> svcClz) {
		Object result = mCachedSvcMap.get(svcClz);
		if (result == null){
			result = createService(svcClz);
			if (result != null){
				mCachedSvcMap.put(svcClz, result);
			}else{
				Log.e("SOGOU", "service not found: " + svcClz);
				result = null;
			}
		}
		return (T)result;
	}
	
	public AbstractSys(final Context context) {
		// Stores the application-wide context rather than the one passed in.
		mAppContext = context.getApplicationContext();
	}
	
	protected abstract Object createService(Class<?> svcClz);	
	protected abstract SQLiteOpenHelper CreateDefaultDBOpenHelper();
	protected abstract SharedPreferences CreateDefaultSetting();
	
	/**
	 * Uses mDataRootDirPath when set, otherwise the app's internal files directory, or an empty
	 * string if getting that throws.
	 */
	public String getDataRootDirectory() {
		String result;
		if (this.mDataRootDirPath != null) {
			result = this.mDataRootDirPath;
		}
		else {
			try {
				result = this.mAppContext.getFilesDir().getPath();
			}
			catch (Exception e) {
				e.printStackTrace();
				result = "";
			}
		}
		return result;
	}
	
	/**
	 * Maps each requested class to the service instance created for it.
	 */
	private final HashMap<Class<?>, Object> mCachedSvcMap = new HashMap<Class<?>, Object>();
	private final Context mAppContext;	
	private SQLiteOpenHelper mDefaultDBOpenHelper;
	private final Object mLockForDBHelper = new Object();
	private String mDataRootDirPath;
	
	private SharedPreferences mDefaultSetting;
	private final Object mLockForSetting = new Object();	
}
