/*
 * Holds a recording's timestamp and rate and derives upload sizes from them. The constructor first
 * sets the shared OffsetRange end offset to one second of encoded audio, and getTimeUnits and
 * getFactor then read that value back.
 */
package com.evrovan.framework.translation;

import com.evrovan.framework.accountdb.AccountDb;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.speech.framework.speex.SpeexEncoder;

public class TranslationConfig {
    private long timestamp;
    private int rate;

    public TranslationConfig(long timestamp, int rate){
        this.timestamp = timestamp;
        this.rate = rate;
        // The end offset is a second of encoded audio at the recorder's 16 kHz.
        OffsetRange.setOffsets(0, new SpeexEncoder().getBytesPerSecond(16000));
    }

    public int getRate() {
        return rate;
    }

    public static String getUserId() {
        return SystemHolder.getInstance().getComponent(AccountDb.class).getCurrentDataDir();
    }

    public int getTimeUnits() {
        // Milliseconds become whole seconds rounded up by one, so 2500 ms gives 3 seconds, which
        // is multiplied by the encoded bytes per second.
        long timestampSecond = timestamp / 1000 + 1;
        return (int) (timestampSecond * OffsetRange.getEndOffset());
    }

    public int getFactor() {
        return OffsetRange.getEndOffset();
    }

}
