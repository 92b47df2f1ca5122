package com.evrovan.framework.net;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.evrovan.framework.crypto.ByteCodec;
import com.evrovan.framework.crypto.JsonUtils;

/**
 * An abstraction over the basic HTTP operations for the networking layer.
 */
public abstract class HttpClient {
    /**
     * May be null; it is fixed at construction and changes only by creating another client through
     * withCodec.
     */
    private ByteCodec codec;

    /**
     * Get the codec applied to response data.
     */
    protected ByteCodec getCodec() {
        return codec;
    }

    /**
     * Create a client that decodes responses with the given codec.
     *
     * @param codec The byte codec to be used by the client.
     */
    public HttpClient(ByteCodec codec) {
        this.codec = codec;
    }

    /**
     * Get a bytestream, decoded by the assigned codec, from the given URL.
     *
     * @param url
     * @param headers Zero or more additional headers to add to the request.
     * @param output Output container for the resulting response headers.
     * @return The decoded stream.
     */
    public abstract byte[] getBytes(String url, Map<String, String> headers, Map<String, List<String>> output);

    /**
     * Get a string, decrypted by the assigned codec, from the given URL.
     *
     * @param url
     * @param headers Zero or more additional headers to add to the request.
     * @param output Output container for the resulting response headers.
     * @return The decoded string or null.
     */
    public abstract String getString(String url, Map<String, String> headers, Map<String, List<String>> output);

    /**
     * Get a JSON object.
     *
     * @param url
     * @param headers Zero or more additional headers to add to the request.
     * @param output  Provide a non-null reference to recieve the output headers.
     * @return The retrieved JSON or null on error.
     */
    public JSONObject fetchJsonWithParams(String url, Map<String, String> headers, Map<String, List<String>> output) {
        // Response headers go into output when it is non-null; a null string from getString is
        // passed to JsonUtils.parseJsonObject as is.
        return JsonUtils.parseJsonObject(getString(url, headers, output));
    }

    /**
     * Get a JSON object.
     *
     * @param url
     * @return The retrieved JSON or null on error.
     */
    public JSONObject fetchJson(String url) {
        // No extra request headers are sent, and response headers are discarded.
        return fetchJsonWithParams(url, null, null);
    }

    /**
     * Post a byte array and return the response, decoded by the assigned codec, as JSON.
     *
     * @param url     The URL to post to
     * @param headers Zero or more additional headers to add to the request.
     * @param data    The raw data to post.
     * @return The parsed results as a JSONObject.
     */
    public abstract JSONObject postJson(String url, Map<String, String> headers, byte[] data);

    /**
     * Post a byte array and return the response bytes, decoded by the assigned codec.
     *
     * @param url     The URL to post to
     * @param headers Zero or more additional headers to add to the request.
     * @param data    The raw data to post.
     * @return The parsed results as a byte array.
     */
    public abstract byte[] postBytes(String url, Map<String, String> headers, byte[] data);

    /**
     * Post form fields to the given URL and parse the response as JSON.
     *
     * @param url     The URL to post to.
     * @param headers Zero or more additional headers to add to the request.
     * @param json    The key-value pairs to send in the form body
     * @return The result as a JSONObject
     */
    public abstract JSONObject postFormJson(String url, Map<String, String> headers, Map<String, String> json);

    /**
     * Create a new HttpClient of the same implementation but with the given codec.
     *
     * @param codec
     * @return A new client with the provided codec.
     */
    public HttpClient withCodec(ByteCodec codec) {
        // A timeout of 0 means no override; OkHttpClientWrapper applies only values above 0.
        return withCodec(codec, 0);
    }

    /**
     * Create a new HttpClient of the same implementation but with the given codec.
     *
     * @param codec
     * @param timeout The timeout to use.
     * @return A new client with the given parameters.
     */
    public abstract HttpClient withCodec(ByteCodec codec, int timeout);
}
