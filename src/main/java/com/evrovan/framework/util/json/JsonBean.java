/*
 * Marker type: JsonMapper recurses into fields and arrays of implementing types.
 */
package com.evrovan.framework.util.json;

public interface JsonBean {
}
