/*
 * Holds the server's JSON reply for an append request: total size, MD5 and a result code.
 */
package com.evrovan.dictation.record.append;

import com.evrovan.framework.util.json.BaseJsonBean;

public class RecordAppendItem extends BaseJsonBean {
    public int total_size;
    public String md5;
    public int result;
}
