/*
 * Uploads a file to a server in chunks and downloads byte ranges of it, with request parameters
 * encrypted and signed. For each request, a query string of ids, a timestamp and device fields is
 * built and encrypted with the shared AES codec. That ciphertext is Base64- and URL-encoded, and
 * it is formatted into the URL template together with an HmacSigner signature of the plain query.
 * uploadRemaining reads the file from a start offset, sends one chunk at a time through
 * uploadChunk and moves to the length the server reports. It reports progress, completion or
 * failure to the UploadCallback.
 */
package com.evrovan.framework.cache.upload.transfer;

import com.evrovan.framework.upload.UploadCallback;
import com.evrovan.framework.net.HttpClient;
import com.evrovan.framework.sys.AppInfo;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.crypto.Base64Codec;
import com.evrovan.framework.crypto.HmacSigner;
import com.evrovan.framework.crypto.KeyedAesCodec;
import com.evrovan.speech.framework.audio.source.SpeechSeekableSource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ChunkUploader {

	private final String downloadUrlTemplate;
	private final String uploadUrlTemplate;

	public ChunkUploader(String upUrlTpl, String downUrlTpl) {
		this.downloadUrlTemplate = downUrlTpl;
		this.uploadUrlTemplate = upUrlTpl;
	}

	/**
	 * The same codec encrypts the query parameters and the upload bodies, and it is attached to
	 * the HTTP client.
	 */
	private final KeyedAesCodec cipher = KeyedAesCodec.defaultCodec();
	private final HttpClient httpClient = SystemHolder.getInstance().getComponent(HttpClient.class).withCodec(cipher);
	private final AppInfo deviceInfo = SystemHolder.getInstance().getAppInfo();

	// 生成分片上传url
	private String buildUploadUrl(String dataId, String md5, String key, int compress_type) throws UnsupportedEncodingException {
		// Each value is URL-encoded before it is placed. ts is the current time in milliseconds,
		// so two URLs for the same chunk differ.
		String params = String.format(Locale.US, "sgid=%s&ts=%s&data_id=%s&md5=%s&imei=%s&type=%d&platform=1&cliversion=%s&channel=%s",
				URLEncoder.encode(key, "utf-8"), URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"),
				URLEncoder.encode(dataId, "utf-8"), URLEncoder.encode(md5, "utf-8"),
				URLEncoder.encode(deviceInfo.getImei(), "utf-8"), compress_type,
				URLEncoder.encode(deviceInfo.getVersion(), "utf-8"), URLEncoder.encode(deviceInfo.getChannel(), "utf-8"));

		String ciphertext = URLEncoder.encode(Base64Codec.encode(cipher.encryptString(params)), "utf-8");
		String sign = URLEncoder.encode(HmacSigner.signString(params), "utf-8");
		// The template must take the ciphertext first and the signature second, both as %s.
		return String.format(uploadUrlTemplate, ciphertext, sign);
	}

	// 上传分片
	public int uploadChunk(String dataId, String md5, String key, int compress_type, int totalLength, int start,
			byte[] trunk) {
		try {
			String url = buildUploadUrl(dataId, md5, key, compress_type);
			// Only the body is encrypted; the Content-Range below describes offsets in the plain
			// file.
			byte[] chunk = cipher.encrypt(trunk);
			HashMap<String, String> header = new HashMap<String, String>();

			// The end offset is inclusive and clipped to the file's last byte. Start 0 with a
			// 4096-byte chunk and total 10000 gives "bytes 0-4095/10000", and start 8192 with 1808
			// bytes gives "bytes 8192-9999/10000".
			header.put("Content-Range", String.format(Locale.US, "bytes %d-%d/%d", start,
					Math.min(trunk.length + start - 1, totalLength - 1), totalLength));
			JSONObject json = httpClient.postJson(url, header, chunk);

			int result = json.getInt("result");
			// Result 0 returns the server's total_len, the length received so far, and a negative
			// result is returned as is. A positive non-zero result, or any exception, falls
			// through to -99.
			switch (result) {
			case 0:
				return json.getInt("total_len");
			default:
				if (result < 0) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -99;
	}

	// 生成分片下载url
	private String buildDownloadUrl(String dataId, String key, int compress_type)
			throws UnsupportedEncodingException {
		String params = String.format(Locale.US,
				"sgid=%s&ts=%s&data_id=%s&imei=%s&type=%d&platform=1&cliversion=%s&channel=%s",
				URLEncoder.encode(key, "utf-8"), URLEncoder.encode(String.valueOf(System.currentTimeMillis()), "utf-8"),
				URLEncoder.encode(dataId, "utf-8"), URLEncoder.encode(deviceInfo.getImei(), "utf-8"), compress_type,
				URLEncoder.encode(deviceInfo.getVersion(), "utf-8"), URLEncoder.encode(deviceInfo.getChannel(), "utf-8"));
		String ciphertext = URLEncoder.encode(Base64Codec.encode(cipher.encryptString(params)), "utf-8");
		String sign = URLEncoder.encode(HmacSigner.signString(params), "utf-8");
		return String.format(downloadUrlTemplate, ciphertext, sign);
	}

	// 下载分片
	public byte[] downloadChunk(String dataId, String key, int compress_type, int start, int length,
			HashMap<String, List<String>> header) {
		byte[] result = null;
		try {
			String url = buildDownloadUrl(dataId, key, compress_type);
			HashMap<String, String> param = new HashMap<String, String>();
			// The range is inclusive: start 100 with length 50 gives "bytes=100-149". The method
			// returns null on any failure.
			param.put("Range", String.format(Locale.US, "bytes=%d-%d", start, start + length - 1));
			result = httpClient.getBytes(url, param, header);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	// 从file当中取剩余的字节上传
	public boolean uploadRemaining(String dataId, String filePath, String md5, String key, int compress_type,
			int start, int chunkSize, UploadCallback callback) {
		SpeechSeekableSource raf = null;
		try {
			int code = -99;
			raf = new SpeechSeekableSource(filePath, new Object()).open();
			// The file length is cast to int and serves both as the loop bound and as the total in
			// each Content-Range.
			int byteCount = (int) raf.length();
			int count = 0;
			boolean requestErr = false;
			byte[] temp = new byte[chunkSize];
			// The loop ends at the end of the file, on cancellation, on a read of 0 or less, on a
			// failed request, or once the server reports the whole length.
			while (start < byteCount && !callback.isCancelled()) {
				count = raf.readAt(temp, 0, chunkSize, start);
				if (count > 0) {
					if (count < chunkSize) {
						// A short read trims the buffer to the bytes read, so uploadChunk sends
						// exactly count bytes and the range ends at the file's end.
						temp = Arrays.copyOf(temp, count);
					}
				} else {
					break;
				}

				int result = uploadChunk(dataId, md5, key, compress_type, byteCount, start, temp);
				// A positive result becomes the next offset: after the first 4096 of 10000 bytes
				// the server reports 4096, and reading resumes there.
				if (result > 0) {
					start = result;
					callback.onProgress(result, byteCount);
				} else {
					code = result;
					requestErr = true;
					break;
				}

				if (result >= byteCount) {
					start = result;
					requestErr = false;
					break;
				}
			}

			// A negative read count reports code -101, starting from the current offset.
			if (count < 0) {
				callback.onFailed(start, byteCount, -101, 0);
				return false;
			}

			if (requestErr) {
				// When the failed chunk would have reached the end of the file, the failure is
				// reported from offset 0, otherwise from the current offset. With start 8192,
				// count 1808 and length 10000, 10000 >= 10000 gives onFailed(0, 10000, code, 0).
				if (count + start >= byteCount) {
					callback.onFailed(0, byteCount, code, 0);
				} else {
					callback.onFailed(start, byteCount, code, 0);
				}
				return false;
			}

			// An early exit through cancellation or a zero-length read fails with code -99, since
			// code changes only on a failed request.
			if (start >= byteCount) {
				callback.onComplete(byteCount);
				return true;
			} else {
				callback.onFailed(start, byteCount, code, 0);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					// The source is closed on every path, including after an exception.
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// After an exception the method returns false without calling the callback.
		return false;
	}
}
