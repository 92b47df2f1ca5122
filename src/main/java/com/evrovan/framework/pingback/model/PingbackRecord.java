package com.evrovan.framework.pingback.model;

/**
 * One row of table pingback. Type 1 is a counter (name=count), type 2 a realtime value
 * (name=content).
 */
public class PingbackRecord {
    public int id;
    public String name;
    public int count;
    public String content;
    public int type;

    public PingbackRecord(String name, int count, String content, int type) {
        this.name = name;
        this.count = count;
        this.content = content;
        this.type = type;
    }

    /**
     * A realtime record of one event.
     */
    public static PingbackRecord create(String key, String value) {
        return new PingbackRecord(key, 1, value, 2);
    }
}
