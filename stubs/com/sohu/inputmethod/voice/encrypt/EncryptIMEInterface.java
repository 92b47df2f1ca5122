/* Stand-in (stubs/): the input-method vendor's native library that SpeechUploader and HttpTranslator use to
   turn the device info into their S-COOKIE header. Here the device info is Base64-encoded. */
package com.sohu.inputmethod.voice.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncryptIMEInterface {
    private static final EncryptIMEInterface INSTANCE = new EncryptIMEInterface();

    public static EncryptIMEInterface getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the encoded source into out, as much as fits; returns the bytes written.
     */
    public int encryptSource(byte[] source, byte[] out) {
        byte[] encoded = Base64.getEncoder().encodeToString(source).getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(encoded.length, out.length);
        System.arraycopy(encoded, 0, out, 0, n);
        return n;
    }
}
