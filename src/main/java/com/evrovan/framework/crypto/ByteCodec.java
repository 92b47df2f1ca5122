/*
 * Abstract base for reversible byte transforms: subclasses supply encrypt and decrypt, and the
 * helpers here adapt them to strings and streams using the shared charset field. A null input, or
 * a null result from the transform, gives null rather than an exception.
 */
package com.evrovan.framework.crypto;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public abstract class ByteCodec {

  /**
   * Charset for every string conversion in this class; because it is static, changing it affects
   * all subclasses at once.
   */
  protected static String charset = "utf-8";

  public abstract byte[] encrypt(final byte[] data);

  public abstract byte[] decrypt(final byte[] data);

  public InputStream decryptStream(final InputStream in) {
    InputStream is = null;
    // The whole stream is read into memory before decrypt runs, and a null decrypt result yields a
    // null stream.
    final byte[] result = decrypt(IoUtils.readBytes(in));
    if (result != null) {
      is = IoUtils.toInputStream(result);
    }
    return is;
  }

  public final byte[] encryptString(final String data) {
    byte[] result = null;
    try {
      if (data != null) {
        result = encrypt(data.getBytes(charset));
      }
    } catch (UnsupportedEncodingException ex) {
    }
    return result;
  }

  public final String decryptString(final String data) {
    String result = null;
    try {
      if (data != null) {
        final byte[] bytes = encryptString(data);
        if (bytes != null) {
          result = new String(bytes, charset);
        }
      }
    } catch (UnsupportedEncodingException ex) {
    }
    return result;
  }

  public final String decodeToString(final byte[] data) {
    String result = null;
    if (data != null) {
      // Decrypts first and only then decodes the result as text with the shared charset; a null
      // decrypt result gives null.
      final byte[] bytes = decrypt(data);
      if (bytes != null) {
        try {
          result = new String(bytes, charset);
        } catch (UnsupportedEncodingException ex) {
          ex.printStackTrace();
        }
      }
    }
    return result;
  }

}
