package com.evrovan.framework.crypto;

/**
 * Reader that reads streams through a pass-through codec.
 */
public class DefaultStreamReader extends CodecReader {
    /**
     * Construct a reader that leaves the data unchanged.
     */
    public DefaultStreamReader() {
        // Text is read from the stream with no decryption applied.
        super(new PassThroughCodec());
    }
}
