package com.evrovan.framework.cache.store;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.evrovan.dictation.record.pages.SizeLog;
import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.VolumeUtils;
import com.evrovan.framework.crypto.FileUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 将PCM编码为mp3写入缓存文件，并回调振幅
 */
public class AudioEncoder {

	private long totalEncodedBytes;
	private long sessionId;
	private AndroidLame lame;
	private ConcurrentLinkedQueue<short[]> pendingFrames;
	private CacheFileSet cacheFiles;
	private TaskScheduler dispatcher;
	private int frameBufferSize;
	private int sampleRate;
	private FrameCallback callback;

	public AudioEncoder(long timestamp, int preCacheBlockCount,
			int preCacheBlockSizeKb, int sampleRate, int bitrate, FrameCallback callback
			) {
		pendingFrames = new ConcurrentLinkedQueue<short[]>();
		this.callback = callback;
		this.sessionId = timestamp;
		this.sampleRate = sampleRate;
		this.frameBufferSize = preCacheBlockCount * 50;
		this.dispatcher = SystemHolder.getInstance().getComponent(
				TaskScheduler.class);
		this.lame = new LameBuilder().a(this.sampleRate).d(1)
				.c(16).b(16000).a();

		AccountDb db = SystemHolder.getInstance().getComponent(AccountDb.class);
		String path = db.getCurrentDataDir();

		// freqDataPath calls sessionDir, so this call also creates the session directory.
		FileUtils.createFile(CachePaths.freqDataPath(path, sessionId));

		this.cacheFiles = new CacheFileSet(path, sessionId,
				preCacheBlockCount, preCacheBlockSizeKb, bitrate);
	}

	/**
	 * Sized once from the first frame as 7200 + 2.5 bytes per sample, so 1024 samples give 9760
	 * bytes. Later frames must not be longer.
	 */
	byte[] mp3Buffer = null;

	public void encodePcm(short[] pcm) {
		if(mp3Buffer == null){
			double lameLatencySeconds = pcm.length * 2 * 1.25;
			mp3Buffer = new byte[(int) (7200.0 + lameLatencySeconds)];
		}
		// The same mono samples go in as both channels. The return value is the number of encoded
		// bytes, and a value of 0 or less writes nothing.
		int encodedCount = lame.encode(pcm, pcm, pcm.length, mp3Buffer);
		if (encodedCount > 0) {
			// A failed write is logged and the frame's bytes are dropped; totalEncodedBytes counts
			// only the bytes written.
			try {
				SizeLog.addToCounter("mp3",encodedCount, "in encode");
				cacheFiles.writeSpeex(mp3Buffer, encodedCount);
				totalEncodedBytes += encodedCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the frames LAME still holds to the cache file and releases the encoder. Called once,
	 * after the last encodePcm. mp3Buffer (at least the 7200 bytes LAME needs here) is null only
	 * when nothing was encoded, and then there is nothing to flush.
	 */
	public void close() {
		int encodedCount = mp3Buffer == null ? 0 : lame.flush(mp3Buffer);
		if (encodedCount > 0) {
			try {
				cacheFiles.writeSpeex(mp3Buffer, encodedCount);
				totalEncodedBytes += encodedCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lame.close();
	}

	public void encodeAndNotify(final short[] pcmData, final boolean shouldPause,
			final long pcmDataTotalLength) {
		// The level is computed on the caller thread. The callback runs later on the scheduler,
		// while encoding stays on the caller thread, so the two are not ordered.
		final byte level = VolumeUtils.amplitudeLevel(pcmData);
		dispatcher.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(callback != null){
					callback.onFrame(level ,shouldPause ,pcmDataTotalLength);
				}
			}
		} ,0L);
		encodePcm(pcmData);
	}
}
