/*
 * Performs one HTTP POST per speech request. The query string carries a device identifier, type,
 * area, start time, sequence number, payload length and protocol version. The body is
 * "voice_content=" followed by the encoded audio, and the S-COOKIE header carries the DeviceInfo
 * descriptor after encryptSource. The final request of an utterance is sent with a negative
 * sequence number, which also picks the longer read timeout in openConnection. Outcomes come back
 * as an Uploader Response rather than thrown, and the caller parses the text.
 */
package com.evrovan.dictation.recognition;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.speech.framework.request.SpeechRequest;
import com.evrovan.speech.framework.request.Uploader;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class SpeechUploader implements Uploader {
    private long sessionId;
    private int serviceType;
    private final String baseUrl;
    private final Context context;
    private final String baseNo;
    private final int maxLength;
    private final TelephonyManager telephonyManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Timeouts in milliseconds: connect for every request, longReadTimeout for the final request,
     * readTimeout for the rest.
     */
    private static int connectTimeout = 20000;
    private static int readTimeout = 8000;
    private static int longReadTimeout = 20000;
    /**
     * Size of the output buffer for the encrypted cookie; getCookie keeps only the length
     * encryptSource reports.
     */
    private static int bufferSize = 1025;
    private static int protocolVersion = 6033;
    /**
     * Service codes put into a Response: one for a non-200 reply, one for any exception.
     */
    private static int httpErrorCode = -2004;
    private static int exceptionErrorCode = -2005;
    /**
     * Set from serviceType in the constructor: 886 for type 0, 887 for type 2, otherwise 0.
     */
    private int areaCode = 0;

    public final int modeZero = 0;
    public final int modeOne = 1;
    public final int modeTwo = 2;

    boolean enabled = true;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");

    public SpeechUploader(long sessionId, int serviceType, String baseUrl, Context context, int maxLength) {
        this.sessionId = sessionId;
        this.serviceType = serviceType;
        this.baseUrl = baseUrl;
        this.context = context;
        // Both derive from serviceType; DictationRecognizer passes 0.
        baseNo = resolveBaseNo(serviceType);
        areaCode = getAreaCode(serviceType);
        this.maxLength = maxLength;

        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private int getAreaCode(int type) {
        int code = 0;
        // Case 0 returns at once, case 2 falls through to the final return, and 1 or any other
        // value keeps 0.
        switch(type) {
            case 0:
                code = 886;
                return code;
            case 1:
            default:
                break;
            case 2:
                code = 887;
        }

        return code;
    }

    private String resolveBaseNo(int type) {
        String result = "";
        switch(type) {
            // Only type 1 and unlisted types get getDefaultBaseNo; types 0 and 2 use a fixed
            // literal.
            case 0:
                result = "";
                break;
            case 1:
            default:
                result = this.getDefaultBaseNo();
                break;
            case 2:
                result = "";
        }

        return result;
    }

    private String getDefaultBaseNo() {
        return Integer.toString(16416, 10);
    }

    private String readStream(InputStream inputStream, String encoding) throws IOException {
        StringBuilder outStream = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(inputStream, encoding);

        // Appends chunks of up to 2600 chars until the stream ends; closing the reader also closes
        // the underlying stream.
        char[] buffer = new char[2600];
        int readBytes = 0;
        while ((readBytes = reader.read(buffer)) > 0) {
            outStream.append(buffer, 0, readBytes);
        }
        reader.close();

        return outStream.toString();
    }

    @Override
    public Response upload(SpeechRequest request) {
        Exception exception = null;
        int httpResponse = -1;
        String responseData = "";
        int serviceCode = -1;

        int requestId = request.getSequenceNo();
        // The final request's number is forced negative: 7 becomes -7, and a number already
        // negative stays negative.
        if (request.isLast()) {
            requestId = Math.abs(requestId) * -1;
        }

        byte[] data = request.getData();

        boolean success = true;
        HttpURLConnection connection = null;
        try {

            // create HttpURLConnection
            String speechInfo = String.format(Locale.US, "imei_no=%s&type_no=%s&area=%d&base_no=%s&start_time=%s&sequence_no=%d&voice_length=%d&result_amount=%d&cancel=%d&v=%d&net_type=wifi&partial=1",
                    this.getImei(),
                    this.baseNo,
                    this.areaCode,
                    "",
                    String.valueOf(request.getStartTime()),
                    requestId,
                    data.length,
                    5,
                    0,
                    protocolVersion);
            String requestUrl = this.baseUrl + "?" + speechInfo;

            URL url = new URL(requestUrl);
            // The read timeout is set from the sign of requestId, and the connection is open
            // before the body is written.
            connection = this.openConnection(url, requestId);

            // write request
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            // The body is the field name followed by the raw bytes, not form-encoded.
            output.writeBytes("voice_content=");
            if (data != null && data.length > 0) {
                output.write(data);
            }
            output.flush();
            output.close();

            // read response
            httpResponse = connection.getResponseCode();
            // Only HTTP 200 is read. Any other status leaves responseData empty and sets
            // serviceCode to httpErrorCode, while success stays true.
            if (httpResponse == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                responseData = this.readStream(inputStream, "UTF-8");
                inputStream.close();
            } else {
                serviceCode = httpErrorCode;
            }

            int dataOffset = data.length - 1 + 3000 * (Math.abs(requestId) - 1);
        } catch (Exception e) {
            // Any failure from building the URL through reading marks the response unsuccessful
            // with exceptionErrorCode.
            success = false;
            exception = e;
            serviceCode = exceptionErrorCode;
        } finally {
            // Runs on success and failure alike, so the connection is released after each upload.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return new Response(success, httpResponse, serviceCode,
                exception, responseData);
    }

    @Override
    public int getMaxLength() {
        return this.maxLength;
    }

    @Override
    public int getPacketCount(long length) {
        // Rounds up to whole 1000-byte packets: 1000 gives 1, 1001 gives 2, and 0 gives 1 because
        // (0-1)/1000 truncates to 0.
        return (int)((length - 1L) / 1000L + 1L);
    }

    private HttpURLConnection openConnection(URL url, int sequenceNo) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(connectTimeout);

        // A negative number marks the final request, which waits 20 s for a reply instead of 8 s.
        if (sequenceNo < 0) {
            connection.setReadTimeout(longReadTimeout);
        } else {
            connection.setReadTimeout(readTimeout);
        }

        connection.setUseCaches(false);
        // Redirects are not followed, so a 3xx reply lands in upload's non-200 branch.
        connection.setInstanceFollowRedirects(false);
        connection.addRequestProperty("Accept-Charset", "");
        // The cookie is rebuilt on each connection, so each request carries a fresh token from
        // DeviceInfo.
        connection.addRequestProperty("S-COOKIE", this.getCookie());

        connection.connect();
        return connection;
    }

    private String getCookie() {
        String deviceInfo = DeviceInfo.buildDeviceInfo(this.context, this.telephonyManager, this.connectivityManager);
        EncryptIMEInterface eii = EncryptIMEInterface.getInstance();
        byte[] compressed = new byte[bufferSize];
        // encryptSource fills the 1025-byte buffer and returns the used length. The bytes are
        // decoded with the platform charset, then cut to that many characters.
        int compressLen = eii.encryptSource(deviceInfo.getBytes(), compressed);
        return new String(compressed).substring(0, compressLen);
    }

    private String getImei() {
        String imei = null;

        // API 23 and up use the Android ID. Older levels try the telephony device id, then
        // Build.SERIAL, then 15 random digits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imei = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            boolean getFromTeleManger = false;

            TelephonyManager tm = null;
            try {
                tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tm != null) {
                imei = tm.getDeviceId();
                getFromTeleManger = true;
            }
            // The fallback runs when no TelephonyManager was obtained or the id fails isValidImei.
            if (!getFromTeleManger || !isValidImei(imei)) {
                try {
                    Class<?> c = Class.forName("android.os.Build");
                    Field serial = c.getField("SERIAL");
                    imei = (String) serial.get(c);
                } catch (Exception e) {
                    e.printStackTrace();
                    imei = null;
                }
                if (imei == null || imei.length() == 0 || imei.equalsIgnoreCase("")) {
                    // Seeded from nanoTime, so each call can produce a different identifier.
                    Random rand = new Random(System.nanoTime());
                    StringBuffer ranMac = new StringBuffer();
                    for (int i = 0; i < 15; i++) {
                        ranMac.append(String.valueOf(Math.abs(rand.nextInt()) % 10));
                    }
                    imei = ranMac.toString();
                }
            }
        }
        return imei;
    }

    private static boolean isValidImei(String strImei) {
        // Null or empty ids are invalid before any pattern is tried; an id that matches none of
        // the patterns also stays invalid.
        if (TextUtils.isEmpty(strImei)) {
            return false;
        }

        boolean isValid = false;
        // a match of the first pattern marks the value as invalid
        if (Pattern.compile("").matcher(strImei).matches() || strImei == null) {
            isValid = false;
        } else if (Pattern.compile("").matcher(strImei).matches()) {
            isValid = true;
        } else if (Pattern.compile("", Pattern.CASE_INSENSITIVE)
                .matcher(strImei).matches()) {
            isValid = true;
        } else if (Pattern.compile("", Pattern.CASE_INSENSITIVE)
                .matcher(strImei).matches()) {
            isValid = true;
        }

        return isValid;
    }
}
