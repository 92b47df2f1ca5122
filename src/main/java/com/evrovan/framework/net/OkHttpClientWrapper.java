package com.evrovan.framework.net;

import a.aa;
import a.ab;
import a.q;
import a.s;
import a.v;
import a.w;
import a.z;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.evrovan.framework.crypto.ByteCodec;
import com.evrovan.framework.crypto.JsonUtils;

/**
 * HttpClient over client w. Request methods return null when the call fails with IOException or
 * the body cannot be read.
 */
public class OkHttpClientWrapper extends HttpClient {
    /**
     * Built once in the constructor and never replaced.
     */
    private w client;

    public OkHttpClientWrapper() {
        // No codec, so bodies come back undecoded, and no timeout override.
        this(null, 0, null);
    }

    private OkHttpClientWrapper(ByteCodec codec, int timeout, w.a_2 optionsBuilder) {
        super(codec);

        if (optionsBuilder == null) {
            optionsBuilder = new w.a_2();
        }

        // Applies the same millisecond timeout to three builder settings; 0 or less keeps the
        // builder's existing values.
        if (timeout > 0) {
            optionsBuilder.a(timeout, TimeUnit.MILLISECONDS)
                .b(timeout, TimeUnit.MILLISECONDS)
                .c(timeout, TimeUnit.MILLISECONDS);
        }

        this.client = optionsBuilder.a();
    }

    private z.a_2 buildRequest(String url, Map<String, String> headers) {
        z.a_2 request = new z.a_2().a(url);

        // With null headers no header set is attached.
        if (headers != null) {
            s.a_2 builder = new s.a_2();

            for (Map.Entry<String, String> pair: headers.entrySet()) {
                builder.a(pair.getKey(), pair.getValue());
            }

            request.a(builder.a());
        }

        return request;
    }

    /**
     * Returns null when the call throws IOException; with a null body only url and headers shape
     * the request.
     */
    private ab execute(String url, Map<String, String> headers, aa body) {
        z.a_2 request = buildRequest(url, headers);
        ab response = null;

        if (body != null) {
            request.a(body);
        }

        try {
            response = client.a(request.a()).a();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return response;
    }

    @Override
    public HttpClient withCodec(ByteCodec codec, int timeout) {
        // Passes client.y() as the options builder, so the new client starts from this client's
        // options; this instance is unchanged.
        return new OkHttpClientWrapper(codec, timeout, client.y());
    }

    private void copyHeaders(ab response, Map<String, List<String>> output) {
        // Nothing is copied without both a response and an output map; keys already in output are
        // overwritten.
        if (response != null && output != null) {
            s headers = response.d();
            Map<String, List<String>> multimap = headers.c();

            for (Map.Entry<String, List<String>> entry: multimap.entrySet()) {
                output.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private byte[] readBody(ab response) {
        byte[] result = null;

        if (response != null) {
            try {
                result = response.e().d();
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
        ab response = execute(url, headers, null);
        copyHeaders(response, output);

        return readBody(response);
    }

    private String readString(ab response) {
        String result = null;

        if (response != null) {
            try {
                ByteCodec codec = getCodec();

                // Without a codec the body text is read directly; otherwise the raw bytes go
                // through decodeToString.
                if (codec == null) {
                    result = (response != null) ? response.e().e() : null;
                } else {
                    byte[] bytes = (response != null) ? response.e().d() : null;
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
        ab response = execute(url, headers, null);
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
        q.a_2 builder;
        q body = null;

        // A null form sends no body.
        if (form != null) {
            builder = new q.a_2();

            for (Map.Entry<String, String> pair: form.entrySet()) {
                builder.a(pair.getKey(), pair.getValue());
            }

            body = builder.a();
        }

        ab response = execute(url, headers, body);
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
        ab response = null;

        // Data is sent as application/octet-stream; null data sends no body.
        aa body = (data != null)
            ? aa.a(v.a("application/octet-stream"), data)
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
        ab response = null;
        aa body = (data != null)
            ? aa.a(v.a("application/octet-stream"), data)
            : null;

        response = execute(url, headers, body);
        // Decoded by the codec in the same way as getBytes.
        return readBody(response);
    }
}
