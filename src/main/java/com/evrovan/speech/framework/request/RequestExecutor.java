package com.evrovan.speech.framework.request;

/**
 * A RequestHandler, under the name TestActivity uses.
 */
public interface RequestExecutor extends RequestHandler {
}
