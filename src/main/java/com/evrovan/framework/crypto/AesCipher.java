/*
 * Encrypts or decrypts a byte array with AES under a transformation string the caller chooses.
 * Both directions share one helper, which builds the key from the UTF-8 bytes of the key string.
 * Any failure prints a stack trace and gives null instead of throwing.
 */
package com.evrovan.framework.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

  public static byte[] encrypt(final byte[] data, final String key, final String transformation) {
    return process(data, key, transformation, false);
  }

  public static byte[] decrypt(final byte[] data, final String key, final String transformation) {
    return process(data, key, transformation, true);
  }

  private static byte[] process(final byte[] data, final String key, final String transformation, final boolean decrypt) {
    byte[] result = null;
    try {
      final Cipher cipher = Cipher.getInstance(transformation);
      // The UTF-8 key must be 16, 24 or 32 bytes long for AES; any other length makes init throw,
      // which ends in a null result. No IV is passed here.
      cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
      result = cipher.doFinal(data);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

}
