/*
 * Wraps a ByteCodec to read an encrypted stream fully, decrypt it, and return the plain bytes or a
 * UTF-8 string.
 */
package com.evrovan.framework.crypto;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CodecReader {

  public final ByteCodec codec;

  public CodecReader(final ByteCodec decoder) {
    codec = decoder;
  }

  public byte[] decodeStream(final InputStream src) {
    // A null source gives null; otherwise the codec buffers and decrypts the stream, and readBytes
    // drains the resulting stream.
    return src == null ? null : IoUtils.readBytes(codec.decryptStream(src));
  }

  public final String decodeStreamToString(final InputStream src) {
    String result = null;
    final byte[] data = decodeStream(src);
    // Empty decrypted output is treated like a failure and gives null, not an empty string.
    if (data != null && data.length != 0) {
      try {
        result = new String(data, "utf-8");
      } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
      }
    }
    return result;
  }

}
