/*
 * Describes one upload chunk. Its id, audio id and file name are fixed at construction, and
 * progress and error code can change afterwards. The shorter constructors fill in defaults (the id
 * from the audio id, progress and error code 0) and all end in the full constructor, which also
 * derives the temp path.
 */
package com.evrovan.framework.cache.upload.model;

import android.text.TextUtils;

public class ChunkInfo {
	private final String id;
	private final long audioId;
	private final String fileName;
	private int retryCount;

	private int progress;
	private int errorCode;
	
	private String tempPath;

	public ChunkInfo(long audioId, String fileName, int retryCount) {
		// The id defaults to the decimal audio id, so an audio id of 4096 gives the id "4096".
		this(String.valueOf(audioId), audioId, fileName, retryCount);
	}

	public ChunkInfo(String id, long audioId, String fileName, int retryCount) {
		this(id, audioId, fileName, retryCount, 0, 0);
	}

	public ChunkInfo(String id, long audioId, String fileName, int retryCount, int progress, int errCode) {
		this.id = id;
		this.audioId = audioId;
		this.fileName = fileName;
		this.retryCount = retryCount;
		this.progress = progress;
		this.errorCode = errCode;
		
		// The temp path is the file name plus ".temp", e.g. "a.data" gives "a.data.temp".
		this.tempPath = fileName+".temp";
	}

	public String getFileName() {
		return fileName;
	}
	
	public String getTempPath() {
		if (!TextUtils.isEmpty(tempPath)) {
			return tempPath;
		}
		if (!TextUtils.isEmpty(fileName)) {
			return fileName+".temp";
		}
		return null;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getProgress() {
		// Progress is read and written under the object's lock, so an update made on another
		// thread is seen here.
		synchronized (this) {
			return progress;
		}

	}

	public void setProgress(int progress) {
		synchronized (this) {
			this.progress = progress;
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errCode) {
		this.errorCode = errCode;
	}

	public String getId() {
		return id;
	}

	public long getAudioId() {
		return audioId;
	}
}
