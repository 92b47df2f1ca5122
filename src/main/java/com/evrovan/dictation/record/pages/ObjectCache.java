/*
 * Holds a private map from long keys to objects, with no accessors.
 */
package com.evrovan.dictation.record.pages;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {

	private Map<Long, Object> cache = new HashMap<>();
}
