package com.evrovan.speech.framework.request;

/**
 * A packet as TestActivity sees it.
 */
public interface Request {
    long getPartNo();
}
