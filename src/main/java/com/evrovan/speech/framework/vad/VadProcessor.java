/*
 * Streaming VAD entry point: each call feeds one PCM buffer with flags.
 */
package com.evrovan.speech.framework.vad;

// 增量 VAD 接口：按帧喂入，内部维护必要状态。
public interface VadProcessor {
    void process(short[] pcm, int flag, VadListener listener, Object extra);
}
