/*
 * Reads a session's transcript file back into Segment objects. readRecords decodes the whole file
 * to a string and lets DelimitedTextParser split it into rows. Each row of start, end, text, id
 * and weight fields becomes a Segment keyed by its start time. The list is built from a HashMap,
 * so it is not in time order, and callers such as RecordUtils.buildResult sort it.
 */
package com.evrovan.framework.cache.store;

import android.text.TextUtils;

import com.evrovan.dictation.Segment;
import com.evrovan.framework.crypto.DefaultStreamReader;
import com.evrovan.framework.crypto.DelimitedTextParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转写结果
 */
public class TransStore extends ByteStore {

	protected String basePath;

	public TransStore(String dir) {
		basePath = dir;
	}

	@Override
	protected String getPath(long timestamp) {
		return CachePaths.transPath(basePath, timestamp);
	}

	public synchronized List<Segment> readRecords(long timestamp) {
		List<Segment> ret = null;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(getPath(timestamp));
			final Map<Long, Segment> records = new HashMap<Long, Segment>();
			DelimitedTextParser preParser = new DelimitedTextParser();
			preParser.parse(
					new DefaultStreamReader().decodeStreamToString(fs),
					new DelimitedTextParser.RowHandler() {

						// 已出现的开始时间，重复的行跳过
						Set<Long> startTimeMap = new HashSet<Long>();

						@Override
						public boolean onRow(String[] row) {
							Segment seg = new Segment();
							if (row.length >= 2) {
								seg.startTime = Long.parseLong(row[0].trim());
								// A row whose start time has already appeared is skipped, so the
								// first line with a given start time is kept.
								if (startTimeMap.contains(seg.startTime)) {
									return false;
								}
								startTimeMap.add(seg.startTime);
								seg.endTime = Long.parseLong(row[1].trim());
							}
							if (row.length >= 3) {
								seg.text = row[2];
								// A row with an empty text field is dropped. Its start time is
								// already in the set, so later rows with that start time are
								// dropped too.
								if (TextUtils.isEmpty(seg.text)) {
									return false;
								}
							}
							if (row.length >= 4) {
								// Fields missing from a row keep the Segment defaults. Fields that
								// are present must parse as longs.
								seg.segmentId = row[3] != null ? Long
										.parseLong(row[3]) : -1;
							}
							if (row.length >= 5) {
								seg.weight = row[4] != null ? Long
										.parseLong(row[4]) : 1;
							}
							seg.scaled = false;
							records.put(seg.startTime, seg);
							return false;
						}

					});

			ret = new ArrayList<Segment>(records.values());
		} catch (Exception e) {
			e.printStackTrace();
			ret = new ArrayList<Segment>();
		} finally {
			// The stream is closed whether parsing succeeded or not.
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
