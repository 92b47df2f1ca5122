/*
 * Creates a recording session's directory and its five empty data files under a root path, then
 * appends encoded audio to the speex file. The constructor runs prepareFiles once and keeps its
 * outcome in ready. writeSpeex checks that flag on every call and throws when preparation failed,
 * so a session whose files could not be set up rejects every audio write.
 */
package com.evrovan.framework.cache.store;

import com.evrovan.framework.crypto.FileUtils;

public class CacheFileSet {

	private int blockCount;
	private String rootDir;
	private int blockSize;
	private String freqPath;
	private int bitRate;
	private boolean ready = true;
	private String speexPath;
	private String transPath;
	private String summaryPath;
	private String highlightPath;
	private long sessionId;

	/**
	 * 录音文件保存到缓存， 以及文本信息的保存，波形文件的保存，speex文件的保存
	 * 
	 * @param mainRootPath   缓存根目录
	 * @param timestamp   sessionId
	 * @param blockCount  缓存块数量
	 * @param blockSize   缓存区大小
	 * @param bitRate     比特率
	 */
	public CacheFileSet(String mainRootPath, long timestamp, int blockCount,
			int blockSize, int bitRate) {
		this.rootDir = mainRootPath;
		this.blockCount = blockCount;
		this.blockSize = blockSize;
		this.bitRate = bitRate;
		sessionId = timestamp;
		// ready is initialised to true but is overwritten here with the outcome of preparing the
		// files.
		ready = prepareFiles();
	}

	private boolean prepareFiles() {
		// Any exception while making the directory or creating a file makes this return false.
		// Paths assigned before the failure stay set.
		try {
			FileUtils.makeDirs(CachePaths.sessionDir(rootDir, sessionId));

			this.highlightPath = CachePaths.highlightPath(rootDir,
					sessionId);
			this.summaryPath = CachePaths.summaryPath(rootDir, sessionId);
			this.transPath = CachePaths.transPath(rootDir, sessionId);
			this.speexPath = CachePaths.speexPath(rootDir, sessionId);
			this.freqPath = CachePaths.freqDataPath(rootDir, sessionId);

			FileUtils.createFile(highlightPath);
			FileUtils.createFile(summaryPath);
			FileUtils.createFile(transPath);
			FileUtils.createFile(speexPath);
			FileUtils.createFile(freqPath);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Appends the first count bytes of buf to the speex file. Throws an Exception when the files
	 * were not prepared.
	 */
	public void writeSpeex(byte[] buf ,int count) throws Exception {
		if (!ready) {
			throw new Exception("io err");
		}
		FileUtils.appendToFile(speexPath, buf, count );
	}

}
