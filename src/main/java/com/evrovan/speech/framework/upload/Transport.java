package com.evrovan.speech.framework.upload;

/**
 * An Uploader, under the name TranslationSession uses.
 */
public interface Transport extends Uploader {
}
