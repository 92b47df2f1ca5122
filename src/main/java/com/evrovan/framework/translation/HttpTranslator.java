/*
 * Sends one voice part per call to an HTTP endpoint and wraps the reply text in a
 * Translator.Result. The constructor fixes the per-instance query values (type number, area) and
 * builds an OkHttp client. translate then combines buildQuery's query string, a form body holding
 * the raw voice bytes and buildCookie's encrypted device-info header, and posts them
 * synchronously. getMaxPartLength and getLengthForDuration report size limits to whatever splits
 * the audio.
 */
package com.evrovan.framework.translation;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.evrovan.dictation.recognition.DeviceInfo;
import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.speech.framework.recognize.Translator;
import com.evrovan.speech.framework.recognize.VoiceRequest;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Http方式进行语音翻译（识别）
 */
public class HttpTranslator implements Translator {
	private static int timeoutMs = 1000 * 20;
	private static int encryptBufferSize = 1025;
	private static int clientVersion = 6033;
	/**
	 * Result codes: httpErrorCode for a non-200 reply, and exceptionErrorCode when building or
	 * sending the request throws.
	 */
	private static int httpErrorCode = -2004;
	private static int exceptionErrorCode = -2005;

	private final OkHttpClient httpClient;
	private final Context context;
	private final TelephonyManager telephonyManager;
	private final ConnectivityManager connectivityManager;

	private final String typeNumber;
	private final int maxVoiceLength;
	private final String baseUrl;
	private long dataId;
	private int type;
	public final int typeNone = 0;
	public final int typeSpeech = 1;
	public final int typeRecognize = 2;
	private static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");
	private int area = 0;
	
	public HttpTranslator(long dataId, int type, String baseUrl, Context context, int maxVoiceLength) {
		this.dataId = dataId;
		this.type = type;
		this.baseUrl = baseUrl;
		this.context = context;
		// Must come after the type assignment, since resolveTypeNumber reads this.type.
		this.typeNumber = resolveTypeNumber();
		this.area = areaForType(type);
		this.maxVoiceLength = maxVoiceLength;
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Keeps up to 12 idle connections for 20 s, uses no response cache and does not retry a
		// failed connection, so one failure comes back as one exception result.
		this.httpClient = new OkHttpClient.Builder()
				.connectionPool(new ConnectionPool(12, timeoutMs, TimeUnit.MILLISECONDS))
				.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.cache(null)
				.retryOnConnectionFailure(false)
				
				.build();
	}
	
	/**
	 * Maps type 0 to 886 and type 2 to 887; any other type, including typeSpeech, gives 0.
	 */
	private int areaForType(int type) {
		int result = 0;
		switch (type) {
		case 0:
			result = 886;
			break;
		case 2:
			result = 887;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * Every branch returns defaultTypeNumber, so all types send the same type_no.
	 */
	private String resolveTypeNumber() {
		switch (this.type) {
		case typeNone:
		case typeRecognize:
			return defaultTypeNumber();

		default:
			return defaultTypeNumber();
		}
	}

	private String defaultTypeNumber() {
		// 0x4020 formatted in base 10, i.e. the string "16416".
		return Integer.toString(0x4020, 10);
	}

	/**
	 * data_id and type go through SystemHolder's buildRequestParams, whose output starts the
	 * query. The rest is appended with fixed values: an empty base_no, result_amount 1, cancel 0,
	 * net_type wifi and partial 1. voice_length is the part's byte count, and sequence_no is the
	 * offset passed in.
	 */
	private String buildQuery(VoiceRequest request, int offset) {
		final List<Pair<String, String>> queries = new ArrayList<Pair<String, String>>();
		queries.add(new Pair<String, String>("data_id", "" + dataId));
		queries.add(new Pair<String, String>("type", "" + type));

		return String.format(Locale.US,
				"%s&type_no=%s&area=%d&base_no=%s&start_time=%s&sequence_no=%d&voice_length=%d&result_amount=%d&cancel=%d&v=%d&net_type=wifi&partial=1&token=%d",
				SystemHolder.getInstance().buildRequestParams(queries, false), 
				typeNumber, 
				area, 
				"", 
				request.getStartTime() + "", 
				offset, 
				request.getData().length, 
				1, 
				0,
				clientVersion, 
				request.getToken());
	}

	@Override
	public Translator.Result translate(VoiceRequest request) {
		String result = "";
		boolean status = false;
		int code = -1;
		
		// The last part is sent with a negative sequence number: sequence 5 or -5 marked last both
		// become -5, while a part that is not last keeps its number as given.
		int offset = request.getSequenceNo();
		if(request.isLast()) offset = Math.abs(offset) * -1;
		
		Exception error = null;

		try {
			final String queryString = buildQuery(request, offset);
			
			final String fullUrl = this.baseUrl + "?" + queryString;

			byte[] voiceContent = request.getData();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			// The body is the literal prefix followed by the raw audio bytes, with no URL
			// encoding; a null or empty part sends only the prefix.
			content.write("voice_content=".getBytes("utf-8"));
			if (voiceContent != null && voiceContent.length > 0) {
				content.write(voiceContent);
			}
			RequestBody form = RequestBody.create(FORM_CONTENT_TYPE, content.toByteArray());
			Request httpRequest = new Request.Builder()
					.url(fullUrl)
					.header("Accept-Charset", "GBK")
					.header("S-COOKIE", buildCookie())
					.post(form)
					.build();

			Response response = httpClient.newCall(httpRequest).execute();
			// Only a 200 reply reads the body text; any other status closes the body so the
			// connection is released.
			if (response.code() == 200) {
				result = response.body().string();
				code = -1;
			} else {
				response.body().close();
				code = httpErrorCode;
			}
			// status is true whenever the exchange completed, even with a non-200 code; only a
			// thrown exception sets it false.
			status = true;
		} catch (Exception e) {
			error = e;
			code = exceptionErrorCode;
			result = "";
			status = false;
		}

		return new Translator.Result(status, -1, code, error, result);
	}

	@Override
	public int getMaxPartLength() {
		return maxVoiceLength / 2;
	}
	
	@Override
	public int getLengthForDuration(long audioLength) {
		// Rounds the duration up to whole seconds and doubles it: 1500 ms gives (1499/1000+1)*2 =
		// 4, 1000 ms gives 2, and 0 ms also gives 2 because -1/1000 truncates to 0.
		final int ONE_SECOND = 1000;
		return (int) ((audioLength - 1) / ONE_SECOND + 1) * 2;
	}

	private String buildCookie() {
		// The device info is encrypted into a 1025-byte buffer; encryptSource returns how many
		// bytes it wrote, and only that many characters of the decoded buffer are returned.
		String user = DeviceInfo.buildDeviceInfo(this.context, this.telephonyManager, this.connectivityManager);
		final EncryptIMEInterface encryptIMEInterface = EncryptIMEInterface.getInstance();
		final byte[] result = new byte[encryptBufferSize];
		int encryptedTextSize = encryptIMEInterface.encryptSource(user.getBytes(), result);
		return new String(result).substring(0, encryptedTextSize);
	}
}
