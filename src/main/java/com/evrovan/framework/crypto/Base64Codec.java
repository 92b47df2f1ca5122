package com.evrovan.framework.crypto;

import android.util.Base64;

/**
 * Standard Base64 without line breaks. decode gives null for null or malformed input.
 */
public final class Base64Codec {

  public static String encode(final byte[] data) {
    return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
  }

  public static byte[] decode(final String data) {
    byte[] result = null;
    if (data != null) {
      try {
        result = Base64.decode(data, Base64.NO_WRAP);
      } catch (IllegalArgumentException ex) {
      }
    }
    return result;
  }

}
