/*
 * Receives tag id changes; newId is -1 for server deletions.
 */
package com.evrovan.framework.tagstore;

public interface TagChangeListener {
    void onTagChanged(long oldId, long newId, String name);
}
