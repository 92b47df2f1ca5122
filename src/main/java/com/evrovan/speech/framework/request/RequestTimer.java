package com.evrovan.speech.framework.request;

/**
 * A RequestSender, under the name TestActivity uses.
 */
public class RequestTimer extends RequestSender {
    public RequestTimer(RequestExecutor executor, int timeoutMs) {
        super(executor, timeoutMs);
    }
}
