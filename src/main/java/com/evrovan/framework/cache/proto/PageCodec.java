/*
 * Converts raw page bytes to and from serialized CacheEntry bytes and back. pack deflates the data
 * and passes it to AesCodec.encryptCbc with the key and IV of the KEY_TABLE row picked by key. It
 * then wraps the result with that key and the uncompressed length; unpack runs the same steps in
 * reverse. pack returns null on a ZipException, and unpack returns null on one as well or when
 * AesCodec.decryptCbc returns null.
 */
package com.evrovan.framework.cache.proto;

import com.google.protobuf.ByteString;
import com.evrovan.framework.crypto.AesCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PageCodec {
	// Key/IV pairs, selected by the entry's key field.
	public static final String[][] KEY_TABLE = {{"PLACEHOLDER_SECRET_KEY_000000000", "PLACEHOLDER_IV16"}};
	
	// Decrypts the entry's content and inflates it (raw deflate, no header).
	public static final byte[] unpack(byte[] data) throws IOException {
		// Throws InvalidProtocolBufferException, an IOException, when len or content is missing.
		CacheProto.CacheEntry cc = CacheProto.CacheEntry.parseFrom(data);
		int key = cc.getKey();
		data = cc.getContent().toByteArray();
		// key must index a row of KEY_TABLE, which has one row, so only 0 works; any other value
		// throws ArrayIndexOutOfBoundsException.
		byte[] ret = AesCodec.decryptCbc(data, KEY_TABLE[key][0], KEY_TABLE[key][1]);
		
		if (ret == null)
			return ret;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Inflater inflater = new Inflater(true);
		InflaterOutputStream zoutput = new InflaterOutputStream(baos, inflater);
		
		try {
			zoutput.write(ret);
			// finish pushes all inflated bytes into baos before they are read out.
			zoutput.finish();
			ret = baos.toByteArray();
			baos.flush();
		} catch (ZipException e) {
			System.out.println(e.toString());
			ret = null;
		} finally {
			baos.close();
			zoutput.close();
			// The inflater was passed in, so closing the stream does not end it; end frees its
			// native memory.
			inflater.end();
		}
		return ret;
	}
	
	// Deflates (raw, no header), encrypts and wraps the data in a CacheEntry.
	public static final byte[] pack(byte[] data, int key) throws IOException,
		InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] ret = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		DeflaterOutputStream zoutput = new DeflaterOutputStream(baos, deflater);
		try {
			zoutput.write(data);
			// finish writes the final deflate block, without which the output could not be fully
			// inflated.
			zoutput.finish();
			ret = baos.toByteArray();
		} catch (ZipException e) {
			System.out.println(e.toString());
			ret = null;
		} finally {
			zoutput.close();
			baos.close();
			deflater.end();
		}
		
		if (ret == null)
			return ret;
		
		ret = AesCodec.encryptCbc(ret, KEY_TABLE[key][0], KEY_TABLE[key][1]);
		
		CacheProto.CacheEntry.CacheEntryBuilder cc = CacheProto.CacheEntry.newBuilder();
		// len records the uncompressed size; unpack does not read it.
		cc.setKey(key); cc.setLen(data.length);
		cc.setContent(ByteString.copyFrom(ret));
		ret = cc.buildChecked().toByteArray();
		
		return ret;
	}
}
