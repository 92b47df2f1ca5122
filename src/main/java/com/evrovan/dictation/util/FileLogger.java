/*
 * Appends timestamped lines for one session to a LogStore at the given path, but only while
 * enabled is true. Each write adds a bracketed millisecond timestamp and a newline.
 */
package com.evrovan.dictation.util;

import com.evrovan.framework.cache.store.LogStore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {

	private boolean enabled = false;
	
	private long sessionId;
	
	private LogStore writer;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	
	public FileLogger (String path, long sessionId) {
		this.sessionId = sessionId;
		writer = new LogStore(path);
	}
	
	private void write(String data) {
		if (enabled) {
			writer.writeText(sessionId, timestamp() + data + "\n");
		}
	}
	
	private String timestamp() {
		return "[" + dateFormat.format(new Date()) + "]";
	}
	
	public void log(String data) {
		if (enabled) {
			write(data);
		}
	}
	
	/**
	 * prePhase goes first, under the status label. For example, (100, 250, 3, "ok") writes
	 * status:3,s_time:100,e_time:250,msg:ok.
	 */
	public void logStatus(long startTime, long endTime, int prePhase, String ret) {
		if (enabled) {
			String data = String.format("status:%d,s_time:%d,e_time:%d,msg:%s", 
					prePhase, startTime, endTime, ret);
			write(data);
		}
	}
}
