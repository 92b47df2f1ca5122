package com.evrovan.framework.net;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.evrovan.framework.crypto.ByteCodec;
import com.evrovan.framework.crypto.JsonUtils;

/**
 * HttpClient over OkHttpClient. Request methods return null when the call fails with IOException or
 * the body cannot be read.
 */
public class OkHttpClientWrapper extends HttpClient {
    /**
     * Built once in the constructor and never replaced.
     */
    private OkHttpClient client;

    public OkHttpClientWrapper() {
        // No codec, so bodies come back undecoded, and no timeout override.
        this(null, 0, null);
    }

    private OkHttpClientWrapper(ByteCodec codec, int timeout, OkHttpClient.Builder optionsBuilder) {
        super(codec);

        if (optionsBuilder == null) {
            optionsBuilder = new OkHttpClient.Builder();
        }

        // Applies the same millisecond timeout to three builder settings; 0 or less keeps the
        // builder's existing values.
        if (timeout > 0) {
            optionsBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }

        this.client = optionsBuilder.build();
    }

    private Request.Builder buildRequest(String url, Map<String, String> headers) {
        Request.Builder request = new Request.Builder().url(url);

        // With null headers no header set is attached.
        if (headers != null) {
            Headers.Builder builder = new Headers.Builder();

            for (Map.Entry<String, String> pair: headers.entrySet()) {
                builder.add(pair.getKey(), pair.getValue());
            }

            request.headers(builder.build());
        }

        return request;
    }

    /**
     * Returns null when the call throws IOException; with a null body only url and headers shape
     * the request.
     */
    private Response execute(String url, Map<String, String> headers, RequestBody body) {
        Request.Builder request = buildRequest(url, headers);
        Response response = null;

        if (body != null) {
            request.post(body);
        }

        try {
            response = client.newCall(request.build()).execute();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public HttpClient withCodec(ByteCodec codec, int timeout) {
        // Passes client.newBuilder() as the options builder, so the new client starts from this
        // client's options; this instance is unchanged.
        return new OkHttpClientWrapper(codec, timeout, client.newBuilder());
    }

    private void copyHeaders(Response response, Map<String, List<String>> output) {
        // Nothing is copied without both a response and an output map; keys already in output are
        // overwritten.
        if (response != null && output != null) {
            Headers headers = response.headers();
            Map<String, List<String>> multimap = headers.toMultimap();

            for (Map.Entry<String, List<String>> entry: multimap.entrySet()) {
                output.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private byte[] readBody(Response response) {
        byte[] result = null;

        if (response != null) {
            try {
                result = response.body().bytes();
                ByteCodec codec = getCodec();

                // With no codec the raw body bytes are returned.
                if (codec != null && result != null) {
                    result = codec.decrypt(result);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get a bytestream, decoded by the assigned codec, from the given URL.
     *
     * @param url
     * @param headers Zero or more additional headers to add to the request.
     * @param output  Output container for the resulting response headers.
     * @return The decoded stream.
     */
    @Override
    public byte[] getBytes(String url, Map<String, String> headers, Map<String, List<String>> output) {
        Response response = execute(url, headers, null);
        copyHeaders(response, output);

        return readBody(response);
    }

    private String readString(Response response) {
        String result = null;

        if (response != null) {
            try {
                ByteCodec codec = getCodec();

                // Without a codec the body text is read directly; otherwise the raw bytes go
                // through decodeToString.
                if (codec == null) {
                    result = (response != null) ? response.body().string() : null;
                } else {
                    byte[] bytes = (response != null) ? response.body().bytes() : null;
                    result = codec.decodeToString(bytes);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Get a string, decrypted by the assigned codec, from the given URL.
     *
     * @param url
     * @param headers Zero or more additional headers to add to the request.
     * @param output  Output container for the resulting response headers.
     * @return The decoded string or null.
     */
    @Override
    public String getString(String url, Map<String, String> headers, Map<String, List<String>> output) {
        Response response = execute(url, headers, null);
        copyHeaders(response, output);

        return readString(response);
    }

    /**
     * Post form fields to the given URL and parse the response as JSON.
     *
     * @param url     The URL to post to.
     * @param headers Zero or more additional headers to add to the request.
     * @param form    The key-value pairs to send in the form body
     * @return The result as a JSONObject
     */
    @Override
    public JSONObject postFormJson(String url, Map<String, String> headers, Map<String, String> form) {
        FormBody.Builder builder;
        FormBody body = null;

        // A null form sends no body.
        if (form != null) {
            builder = new FormBody.Builder();

            for (Map.Entry<String, String> pair: form.entrySet()) {
                builder.add(pair.getKey(), pair.getValue());
            }

            body = builder.build();
        }

        Response response = execute(url, headers, body);
        // Unlike getString, response headers are not passed back here.
        String value = readString(response);

        return JsonUtils.parseJsonObject(value);
    }

    /**
     * Post a byte array and return the response, decoded by the assigned codec, as JSON.
     *
     * @param url     The URL to post to
     * @param headers Zero or more additional headers to add to the request.
     * @param data    The raw data to post.
     * @return The parsed results as a JSONObject.
     */
    @Override
    public JSONObject postJson(String url, Map<String, String> headers, byte[] data) {
        Response response = null;

        // Data is sent as application/octet-stream; null data sends no body.
        RequestBody body = (data != null)
            ? RequestBody.create(MediaType.parse("application/octet-stream"), data)
            : null;

        response = execute(url, headers, body);
        String json = readString(response);

        return JsonUtils.parseJsonObject(json);
    }

    /**
     * Post a byte array and return the response bytes, decoded by the assigned codec.
     *
     * @param url     The URL to post to
     * @param headers Zero or more additional headers to add to the request.
     * @param data    The raw data to post.
     * @return The parsed results as a byte array.
     */
    @Override
    public byte[] postBytes(String url, Map<String, String> headers, byte[] data) {
        Response response = null;
        RequestBody body = (data != null)
            ? RequestBody.create(MediaType.parse("application/octet-stream"), data)
            : null;

        response = execute(url, headers, body);
        // Decoded by the codec in the same way as getBytes.
        return readBody(response);
    }
}
