/*
 * AES helpers in CBC and ECB modes, plus index-based encrypt and decrypt that look up a fixed key
 * table and delegate to the ECB methods. Key and IV strings are turned into bytes with the
 * platform default charset. Only encryptCbc lets exceptions reach the caller; every other method
 * catches them, prints them and returns null.
 */
package com.evrovan.framework.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {

    /**
     * Key table read by encryptWithKey and decryptWithKey; its length bounds which indexes they
     * accept.
     */
    private static final String keys[] = new String[]{"PLACEHOLDER_AES_KEY_32_BYTES_XXX"};

    public static byte[] encryptCbc(byte[] src, String key, String iv) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV comes from the raw bytes of iv and must be exactly 16 bytes, the AES block size,
        // or init throws InvalidAlgorithmParameterException.
        IvParameterSpec ivPs = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivPs);
        return cipher.doFinal(src);
    }

    /**
     * Mirror of encryptCbc and needs the same key and IV. A wrong key, IV or padding makes doFinal
     * throw, which is printed and turned into null.
     */
    public static byte[] decryptCbc(byte[] src, String key, String iv) {
        byte[] target = null;
        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivPs = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivPs);
            target = cipher.doFinal(src);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        return target;
    }

    public static byte[] encryptEcb(byte[] src, String key) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // ECB takes no IV. PKCS5 padding rounds the output up to the next multiple of 16
            // bytes, so 20 input bytes encrypt to 32, and 16 bytes also become 32.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            result = cipher.doFinal(src);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static byte[] decryptEcb(byte[] src, String key) {
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
            result = cipher.doFinal(src);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static byte[] encryptWithKey(byte[] src, int keyIndex) {
        byte[] result = null;
        // An index outside 0..keys.length-1 returns null without touching the cipher; with the
        // one-entry table only index 0 is accepted.
        if (keyIndex >= 0 && keyIndex < keys.length) {
            result = encryptEcb(src, keys[keyIndex]);
        }
        return result;
    }

    public static byte[] decryptWithKey(byte[] src, int keyIndex) {
        byte[] result = null;
        if (keyIndex >= 0 && keyIndex < keys.length) {
            result = decryptEcb(src, keys[keyIndex]);
        }
        return result;
    }
}
