/*
 * Keeps a session's "freq" values as text, one value per line, in the file given by
 * CachePaths.freqDataPath. writeText trims each value and appends it with a newline.
 * readByteValues parses each line back into a Byte.
 */
package com.evrovan.framework.cache.store;

import android.text.TextUtils;

import com.evrovan.framework.crypto.DefaultStreamReader;
import com.evrovan.framework.crypto.DelimitedTextParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * freq 数据文件存储，每行一个值
 */
public class FreqDataStore extends ByteStore {

	private String basePath;

	public FreqDataStore(String mainRootPath) {
		basePath = mainRootPath;
	}

	@Override
	protected String getPath(long timestamp) {
		return CachePaths.freqDataPath(basePath, timestamp);
	}

	@Override
	public synchronized int writeText(long timestamp, String text) {
		// Null or empty text writes nothing and returns 0. Otherwise the text is trimmed and a
		// newline is added, so " 5 " appends "5\n".
		return TextUtils.isEmpty(text) ? 0 : super.writeText(timestamp, text
				.trim() + "\n");
	}

	/**
	 * 读取每行的 byte 值
	 */
	public synchronized List<Byte> readByteValues(long timestamp) {
		final List<Byte> ret = new ArrayList<Byte>();
		try {
			FileInputStream fs = new FileInputStream(getPath(timestamp));
			DelimitedTextParser parser = new DelimitedTextParser(1);
			DefaultStreamReader reader = new DefaultStreamReader();
			parser.parseStream(fs, reader, new DelimitedTextParser.RowHandler() {

				@Override
				public boolean onRow(String[] row) {
					try {
						// A line that does not parse as a byte, such as "200" (beyond 127), is
						// logged and skipped, and the other values are still collected.
						ret.add(Byte.parseByte(row[0]));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

			});
		} catch (Exception e) {
			// On failure, the values gathered so far are returned, possibly none.
			e.printStackTrace();
		}
		return ret;
	}
}
