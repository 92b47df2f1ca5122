package com.evrovan.framework.crypto;

import com.evrovan.dictation.AppTestCase;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class CodecTest extends AppTestCase {
    private static final byte[] TEXT = "听写 dictation 123".getBytes(StandardCharsets.UTF_8);

    @Test
    public void base64RoundTripsAndRefusesGarbage() {
        assertEquals("5ZCs5YaZIGRpY3RhdGlvbiAxMjM=", Base64Codec.encode(TEXT));
        assertArrayEquals(TEXT, Base64Codec.decode(Base64Codec.encode(TEXT)));
        assertNull(Base64Codec.decode("not base64!"));
    }

    @Test
    public void aesCodecsRoundTrip() {
        byte[] sealed = AesCodec.encryptWithKey(TEXT, 0);
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("dictation"));
        assertArrayEquals(TEXT, AesCodec.decryptWithKey(sealed, 0));

        KeyedAesCodec codec = KeyedAesCodec.defaultCodec();
        assertEquals("听写 dictation 123", codec.decodeToString(codec.encryptString("听写 dictation 123")));
    }

    @Test
    public void signerDependsOnKeyAndData() {
        String signature = HmacSigner.signHex(0, TEXT);
        assertEquals(40, signature.length());
        assertEquals(signature, HmacSigner.signHex(0, TEXT.clone()));
        assertNotEquals(signature, HmacSigner.signHex(0, "other".getBytes(StandardCharsets.UTF_8)));
        assertNull(HmacSigner.signHex(1, TEXT));
    }
}
