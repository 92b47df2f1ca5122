/*
 * Keeps one recording session's energy levels, highlight times, raw audio tail and transcript in
 * per-session stores, and rebuilds views from them. loadRecords sorts the highlights into memory,
 * then turns energy values into 500-wide SpeechMark buckets and transcript Segments into
 * TranscriptSegments, flagging the entries that hold a highlight. While recording, addPosition
 * appends highlights, and appendSegment and saveSegments write transcript text. One lock guards
 * the highlight list, the mark list and the finished flag; after finish, both transcript writers
 * return without writing.
 */
package com.evrovan.dictation.record.pages;

import android.util.Pair;

import com.evrovan.dictation.Segment;
import com.evrovan.dictation.record.pages.highlight.SpeechMark;
import com.evrovan.dictation.record.pages.transcript.TranscriptSegment;
import com.evrovan.framework.cache.store.FreqDataStore;
import com.evrovan.framework.cache.store.HighlightStore;
import com.evrovan.framework.cache.store.RawTailStore;
import com.evrovan.framework.cache.store.RecordUtils;
import com.evrovan.framework.cache.store.TransStore;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.thread.TaskScheduler;
import com.evrovan.framework.util.ByteShortConverter;
import com.evrovan.framework.util.VolumeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordSession {

    private FreqDataStore energyStore;
    private HighlightStore highlightStore;

    private RawTailStore rawTailStore;
    private TaskScheduler taskScheduler;
    private TransStore transStore;
    private OnRecordsListener listener;
    private long sessionId;
    private String sessionName;

    /**
     * Kept ascending by loadRecords, which every scan and the binary search need; addPosition
     * appends at the end, so later times must arrive in nondecreasing order.
     */
    private List<Long> highlights = new ArrayList<>();
    private Object lock = new Object();
    /**
     * Cleared and refilled by each buildRecords call, so a list returned by an earlier load
     * changes too.
     */
    private List<SpeechMark> marks = new ArrayList<>();
    private boolean finished;

    public RecordSession(String sessionName, long sessionId, OnRecordsListener listener) {
        this.listener = listener;
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        energyStore = new FreqDataStore(sessionName);
        highlightStore = new HighlightStore(this.sessionName);
        rawTailStore = new RawTailStore(sessionName);
        transStore = new TransStore(this.sessionName);
        taskScheduler = SystemHolder.getInstance().getComponent(TaskScheduler.class);
    }
    
    /**
     * Sorts the reloaded highlights before both builders run; a null read becomes an empty list.
     */
    public Pair<List<SpeechMark>, List<TranscriptSegment>> loadRecords(boolean includeTail) {
        synchronized (lock) {
        	highlights = highlightStore.readHighlights(sessionId);
			if (highlights == null) {
				highlights = new ArrayList<>();
			}
            Collections.sort(highlights);
            List<SpeechMark> marks = buildRecords(includeTail);
            List<TranscriptSegment> segments = buildSegments();
            return new Pair<>(marks, segments);
        }
    }

	/**
	 * Bucket i covers [i*500, (i+1)*500) and is starred with the first highlight inside it:
	 * highlights 600 and 900 both fall in bucket 1, which carries 600.
	 */
	private List<SpeechMark> buildRecords(boolean includeTail) {
		marks.clear();
		List<Byte> energyArray = energyStore.readByteValues(sessionId);
		// An unsaved raw tail adds one last bucket holding its amplitude level; any failure here
		// is printed and the tail is skipped.
		if(includeTail) {
			try {
				byte[] data = rawTailStore.readBytes(sessionId);
				if (data != null && data.length > 0) {
					short[] pcm = ByteShortConverter.bytesToShorts(data);
					byte energy = VolumeUtils.amplitudeLevel(pcm);
					energyArray.add(energy);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int len = energyArray == null ? 0 : energyArray.size();
		if (len == 0) {
			return marks;
		}
		int interval = 500;
		int startTime;
		int stopTime;
		int idx = 0;
		for (int i = 0; i < len; i++) {
			startTime = i * interval;
			stopTime = (i + 1) * interval;
			boolean hasStar = false;
			long dt = -1;
			// idx resumes from the last match rather than past it; earlier entries are passed
			// over, and the scan stops at the first time at or beyond the bucket's end.
			for (int j = idx; j < highlights.size(); j++) {
				long time = highlights.get(j);
				if (time >= startTime && time < stopTime) {
					hasStar = true;
					dt = time;
					idx = j;
					break;
				}

				if (time >= stopTime) {
					break;
				}
			}
			marks.add(new SpeechMark(energyArray.get(i).byteValue(), hasStar, hasStar ? dt : -1));
		}
		return marks;
	}
	

	/**
	 * A segment's window reaches back at most 2000 before its start, never past the previous
	 * segment's end, and not below 0: previous end 5000 with start 6000 gives 5000, and start 9000
	 * gives 7000. The first highlight in the window flags the segment.
	 */
	private List<TranscriptSegment> buildSegments() {
		List<TranscriptSegment> list = new ArrayList<>();
		List<Segment> segments = transStore.readRecords(sessionId);
		RecordUtils.sortByTime(segments);
		if (segments != null) {
			// the scan position carries over from one segment to the next
			int start = 0;
			long stopTime = 0;
			for (Segment query : segments) {
				TranscriptSegment item = TranscriptSegment.fromRecord(query);
				if (highlights != null) {
					for (; start < highlights.size(); start++) {
						long segStart = query.startTime;
						long segEnd = query.endTime;
						long dt = Math.min(query.startTime - stopTime, 2000L);
						long startTime = segStart - dt >= 0 ? segStart - dt : 0L;
						long endTime = highlights.get(start);
						if (endTime >= startTime && endTime <= segEnd) {
							item.setFlagged(true);
							item.setAudioRef(endTime);
							break;
						} else if (endTime > segEnd) {
							break;
						}
					}
				}
				stopTime = query.endTime;
				list.add(item);
			}
		}
		return list;
	}

    public void addPosition(long time){
        synchronized (lock) {
        	highlightStore.writeText(sessionId, time + "\n");
            highlights.add(time);
        }
    }

	public void saveAudio(short[] data) {
		if (data != null && data.length > 0) {
			rawTailStore.saveBytes(sessionId, ByteShortConverter.shortsToBytes(data));
		} else {
			rawTailStore.saveBytes(sessionId, "".getBytes());
		}
	}

	public short[] loadAudio() {
		byte[] bArray = rawTailStore.readBytes(sessionId);
		short[] data = null;
		if (bArray != null) {
			data = ByteShortConverter.bytesToShorts(bArray);
		}
		return data;
	}
    

	/**
	 * Appends the byte as its decimal text, under the lock.
	 */
	public void saveFlag(byte data, boolean value) {
		synchronized (lock) {
			energyStore.writeText(sessionId, data + "");
		}
	}

	public void finish() {
		synchronized (lock){
			finished = true;
		}
	}

	/**
	 * Returns (written, matching highlight or -1), or (false, -1) after finish or on any
	 * exception; the search uses the same 2000 lookback as buildSegments.
	 */
	public Pair<Boolean, Long> appendSegment(Segment query, long lastStopTime) {
		synchronized (lock){
			if(finished){
				return new Pair<>(false, -1L);
			}
			boolean result = false;
			long timestamp = -1;
			try {
				timestamp = binarySearchPosition(query.startTime, query.endTime, lastStopTime, 2000L);
				result =  transStore.writeText(sessionId, RecordUtils.formatRecord(query, false)) >= 0;
			} catch (Exception e) {
				e.printStackTrace();
				return new Pair<>(false, -1L);
			}
			return new Pair<>(result, timestamp);
		}
	}

    public long findPosition(Segment query, long latTime){
        return binarySearchPosition(query.startTime, query.endTime, latTime, 2000L);
    }


    /**
     * Finds a highlight in [startTime - min(startTime - latTime, delta), stopTime], clamped at 0,
     * or returns -1; with several in range it returns whichever one the halving hits first.
     * Highlights 1000, 3000, 5000 with start 4000, stop 6000 and latTime 3500: the window starts
     * at 3500, 3000 is too early, and 5000 is returned.
     */
    public long binarySearchPosition(long startTime, long stopTime, long latTime, long delta){
    	synchronized (lock){
			long backDelta = Math.min(startTime - latTime, delta);
			long queryStartTime = startTime - backDelta >= 0 ? startTime - backDelta : 0L;
			int len = highlights.size();
			if(len == 0){
				return -1;
			}
			int left = 0, right = len -1;
			while (left <= right){
				int mid = (left + right)/2;
				long dt = highlights.get(mid);
				if(dt < queryStartTime){
					left = mid + 1;
				}else if(dt <= stopTime){
					return dt;
				}else {
					right = mid -1;
				}
			}
			return -1;
		}
    }

	/**
	 * Rewrites the whole transcript: stored records of other tracks keep their order, records
	 * whose segmentId equals trackId are dropped, and the given queries follow them.
	 */
	public void saveSegments(long trackId, List<Segment> queries) {
		synchronized (lock) {
			if (finished) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			List<Segment> recordList = transStore.readRecords(sessionId);
			if (recordList != null) {
				for (Segment query : recordList) {
					if (query.segmentId != trackId) {
						sb.append(RecordUtils.formatRecord(query, query.scaled));
					}
				}
			}
			for (Segment query : queries) {
		        sb.append(RecordUtils.formatRecord(query, query.scaled));
			}
			transStore.saveText(sessionId, sb.toString());
		}
	}
}
