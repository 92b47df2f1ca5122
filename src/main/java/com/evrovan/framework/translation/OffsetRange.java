/*
 * Holds one global offset pair; setOffsets writes only while either stored value is negative, so
 * the first valid pair sticks.
 */
package com.evrovan.framework.translation;

/**
 * 偏移范围
 */
public class OffsetRange {
	private static int startOffset = -1;
	private static int endOffset = -1;
	
	public static void setOffsets(int offset1, int offset2) {
		if (startOffset < 0 || endOffset < 0) {
			startOffset = offset1;
			endOffset = offset2;
		}
	}
	
	public static int getEndOffset() {
		return endOffset;
	}
	
}
