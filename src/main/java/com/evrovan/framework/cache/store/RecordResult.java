/*
 * Holds the text built by RecordUtils.buildResult, its preview prefix and its character count.
 * Text and preview start empty.
 */
package com.evrovan.framework.cache.store;

/**
 * 识别结果
 */
public class RecordResult {
	public String text = "";
	public String preview = "";
	public int charCount;
}
