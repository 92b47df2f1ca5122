/*
 * Callback contract through which a recognizer reports audio capture, speech segments, server
 * results and failures; DictationRecognizer delivers audio start, audio data, errors, end and
 * translated text through it.
 */
package com.evrovan.dictation;

import java.util.List;

public interface RecognitionListener {
    void onAudioStart();
    void onSegment(Segment seg);
    void onAudioData(short[] data, long endPointMs);
    void onError(int errMsgId, Exception e, long endPointMs);
    void onResult(long endPointMs, String result, List<Segment> vad);
    void onSpeechError(String info, int retryType, int errCode, Exception e);
    void onEnd();

    void onTranslated(String result, long endPointMs, int seqId);
    void onTranslatedPartial(String result, long startMs, long endMs, long eTime, boolean sync);
}
