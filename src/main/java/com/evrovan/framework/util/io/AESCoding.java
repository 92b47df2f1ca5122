/*
 * Wraps AesCipher as an AbstractCoding: encode encrypts and decode decrypts bytes with a key
 * string and transformation fixed at construction. getDefault derives its key from a Base64
 * string. It decodes that string, flips and swaps bytes of the first half against the mirrored
 * second half, and decodes the result as Base64 again. If any step throws, rst stays null.
 */
package com.evrovan.framework.util.io;

import com.evrovan.framework.crypto.AesCipher;
import com.evrovan.framework.crypto.Base64Codec;

/**
 * AES加解密方式，采用默认的加密方式：AES/ECB/PKCS5Padding
 */
public class AESCoding extends AbstractCoding {

    public static final String TRANSFORM = "AES/ECB/PKCS5Padding";

    private final String mKey;

    private final String mTransform;

    public AESCoding(String key, String transform) {
        mKey = key;
        mTransform = transform;
    }

    public AESCoding(String key) {
        mKey = key;
        mTransform = TRANSFORM;
    }
    
    @Override
    public byte[] encode(final byte[] input) {
        return AesCipher.encrypt(input, mKey, mTransform);
    }
    
    @Override
    public byte[] decode(final byte[] input) {
        return AesCipher.decrypt(input, mKey, mTransform);
    }

	/**
	 * 由原始key变换得到实际使用的AES key
	 */
	private static AESCoding getDefault(String rawKey){
		return new AESCoding(
				new AbstractCoding() {

					@Override
					public byte[] encode(byte[] input) {
						byte[] rst = null;
						// 对key进行变化
						try {
							byte[] tmpKey = Base64Codec.decode(new String(input,"utf-8"));
							int l = tmpKey.length;
							// Example with 8 key bytes, where i runs from 0 to 3. Index 0 becomes
							// 127 minus itself in place, and 1 swaps with 6. Index 2 takes 127
							// minus itself and moves to 6 while the old 6 moves to 2, and 3 swaps
							// with 4. With an odd length the middle byte is never touched.
							for(int i = 0;i<l/2;i++){
								int tmp = tmpKey[i];
								if((i&0x03) ==0 ) {
									// 下标为4的倍数：原位取 127-值，不交换
									tmpKey[i] = (byte)(127 - tmp);
								}else{
									if((i&0x01) ==0){
										// 其余偶数下标：取 127-值 后交换
										tmp = 127 - tmp;
									}
									// 与对称位置交换
									byte b = tmpKey[l-1-i];
									tmpKey[l-1-i] = (byte)tmp;
									tmpKey[i] = b;
								}
							}
							rst =  Base64Codec.decode(new String(tmpKey,"utf-8"));
						}catch (Exception e){

						}
						return rst;
					}

					@Override
					public byte[] decode(byte[] input) {
						return input;
					}
				}.encodeUTF8ToUTF8(rawKey)
				,TRANSFORM);
	}
    
    public static AESCoding getDefault(){
		return getDefault("YOUR_BASE64_AES_KEY");
    }
}
