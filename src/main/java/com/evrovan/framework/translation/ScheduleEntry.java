/*
 * Holds a record's start time and type; the scheduler queues one entry per cached id-type pair.
 */
package com.evrovan.framework.translation;

public class ScheduleEntry {
	private long startTime;
	private int type;
	
	public ScheduleEntry(long startTime, int type) {
		super();
		this.startTime = startTime;
		this.type = type;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getType() {
		return type;
	}
	
}
