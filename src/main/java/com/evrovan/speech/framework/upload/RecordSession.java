package com.evrovan.speech.framework.upload;

/**
 * The recognition of one record; once cancelled its results are no longer wanted.
 */
public class RecordSession {
    private final long id;
    private volatile boolean cancelled;

    public RecordSession(long id) {
        this.id = id;
    }

    /**
     * The record's id.
     */
    public long getId() {
        return id;
    }

    /**
     * The id a scheduler knows this work by: the record's.
     */
    public long getTransId() {
        return id;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
