/*
 * Stores a session's highlight ids as text, one decimal long per line, in the file from
 * CachePaths.highlightPath. writeHighlights rewrites the whole file from a set through saveBytes,
 * and readHighlights parses each line back into a list.
 */
package com.evrovan.framework.cache.store;

import com.evrovan.framework.crypto.DefaultStreamReader;
import com.evrovan.framework.crypto.DelimitedTextParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 高亮数据存储
 */

public class HighlightStore extends ByteStore {

	private String basePath;

	public HighlightStore(String dir) {
		basePath = dir;
	}
	@Override
	protected String getPath(long timestamp) {
		return CachePaths.highlightPath(basePath, timestamp);
	}

	/**
	 * 读取高亮位置
	 */
	public synchronized List<Long> readHighlights(long timestamp) {
		final List<Long> ret = new ArrayList<Long>();
		// The stream is closed by try-with-resources. Any failure is logged, and the ids read so
		// far are returned.
		try (FileInputStream fs = new FileInputStream(
		        CachePaths.highlightPath(basePath, timestamp))) {
			DelimitedTextParser parser = new DelimitedTextParser(1);
			DefaultStreamReader reader = new DefaultStreamReader();
			parser.parseStream(fs, reader, new DelimitedTextParser.RowHandler() {

				@Override
				public boolean onRow(String[] row) {
					// Unlike FreqDataStore, a line that is not a number is not caught inside this
					// handler.
					ret.add(Long.parseLong(row[0]));
					return false;
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public synchronized void writeHighlights(long timestamp, Set<Long> highlights) {

		// A null set leaves the file untouched, while an empty set overwrites it with nothing.
		// Lines follow the set's iteration order, e.g. {3, 7} gives "3\n7\n".
		if (highlights != null) {
			StringBuilder buf = new StringBuilder("");
			for (Long rowid : highlights) {
				buf.append(rowid.longValue() + "\n");
			}
			saveBytes(timestamp, buf.toString().getBytes());
		}
	}

}
