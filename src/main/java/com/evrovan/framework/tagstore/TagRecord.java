/*
 * One tag row: its id, its name as stored in the path column, modify flag and type.
 */
package com.evrovan.framework.tagstore;

public class TagRecord {
    public boolean canModify;
    public long id;
    public String path;
    public int type = 0;

    public TagRecord(long id, String path, boolean canModify, int type) {
        this.id = id;
        this.path = path;
        this.canModify = canModify;
        this.type = type;
    }
}
