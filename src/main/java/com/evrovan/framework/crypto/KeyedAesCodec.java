/*
 * A ByteCodec that hands every call to AesCipher with a fixed key string and transformation.
 * defaultCodec builds an instance in AES/ECB/PKCS5Padding mode. Its key is derived from an encoded
 * constant by a throwaway inner ByteCodec.
 */
package com.evrovan.framework.crypto;

public class KeyedAesCodec extends ByteCodec {

  private final String key;
  private final String transformation;

  public KeyedAesCodec(final String key, final String transformation) {
    this.key = key;
    this.transformation = transformation;
  }

  @Override
  public byte[] encrypt(final byte[] data) {
    return AesCipher.encrypt(data, key, transformation);
  }

  @Override
  public byte[] decrypt(final byte[] data) {
    return AesCipher.decrypt(data, key, transformation);
  }

  private static KeyedAesCodec createCodec(final String key) {
    return new KeyedAesCodec(new ByteCodec() {

      // Decodes, unscrambles the bytes and decodes again to recover the key
      @Override
      public byte[] encrypt(final byte[] data) {
        byte[] result = null;
        try {
          byte[] bytes = Base64Codec.decode(new String(data, "utf-8"));
          final int length = bytes.length;
          // Visits only the first half of the indexes. Every fourth index is mapped in place to
          // 127 minus its value, and every other index is swapped with its mirror from the end,
          // with even indexes mapped first. Example with length 8: index 0 is mapped, 1 swaps with
          // 6, 2 is mapped and then swaps with 5, and 3 swaps with 4.
          for (int i = 0; i < length / 2; ++i) {
            byte b = bytes[i];
            if ((i & 3) == 0) {
              bytes[i] = (byte) (127 - b);
            } else {
              if ((i & 1) == 0) {
                b = (byte) (127 - b);
              }
              final byte b2 = bytes[length - 1 - i];
              bytes[length - 1 - i] = b;
              bytes[i] = b2;
            }
          }
          // Any failure while decoding leaves the result null.
          result = Base64Codec.decode(new String(bytes, "utf-8"));
        } catch (Exception ex) {
        }
        return result;
      }

      @Override
      public byte[] decrypt(final byte[] data) {
        // Returns its input unchanged; only the encrypt side of this inner codec takes part in
        // building the key.
        return data;
      }

    }.decryptString(key), "AES/ECB/PKCS5Padding");
  }

  public static KeyedAesCodec defaultCodec() {
    return createCodec("Jz0IWB14EmMzZDdMc3dDdnZ4R2tsaDI9");
  }

}
