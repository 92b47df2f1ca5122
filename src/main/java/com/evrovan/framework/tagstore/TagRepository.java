/*
 * Gives the current account's tag store and merges tags between ids.
 */
package com.evrovan.framework.tagstore;

public interface TagRepository {
    TagStore getTagStore();

    boolean mergeTags(String localServerId, String remoteServerId);
}
