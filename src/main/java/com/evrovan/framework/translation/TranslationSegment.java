/*
 * Holds one span's start and end times, type, label and payload bytes. state starts at 0x02 and
 * nothing here changes it; only the times and type have getters, and toString formats the numeric
 * fields.
 */
package com.evrovan.framework.translation;

public class TranslationSegment {
	private long startTime;
	private long endTime;
	private int type;
	private int state = 0x02;
	private String label;
	private byte[] payload;
	
	public TranslationSegment(long startTime, long endTime, int type, String label, byte[] payload) {
		super();  
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		this.label = label;
		this.payload = payload;
		this.state = 0x02;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return String.format("startTime:%d ,endTime: %d,type: %d,state:%d", startTime, endTime, state,type);
	}
}
