/*
 * Defines an HTTP client whose GET and POST calls return raw bytes, a stream, text or parsed JSON,
 * holding an optional coding that subclasses apply to response bodies. The convenience overloads
 * only pass null headers or reuse the current coding, so a subclass implements the header-taking
 * forms and newService(coding, timeout) once and gets every other overload from them.
 */
package com.evrovan.framework.net;

import com.evrovan.framework.util.io.AbstractCoding;
import com.evrovan.framework.crypto.JsonUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractHttpService {
    private AbstractCoding mReadCoding;

    public AbstractHttpService(AbstractCoding readCoding) {
        mReadCoding = readCoding;
    }

    protected AbstractCoding getReadCoding() {
        return mReadCoding;
    }

    public AbstractHttpService newService(int newTimeOut) {
        return newService(mReadCoding, newTimeOut);
    }

    /**
     * Passes a timeout of 0; in OkHttpService a value of 0 or less leaves the copied client's
     * timeouts as they were, so only the coding changes.
     */
    public AbstractHttpService newService(AbstractCoding newCoding) {
        return newService(newCoding, 0);
    }

    /**
     * Parses whatever text stringByGet returns, so a coding that a subclass applies to text also
     * applies before JSON parsing.
     */
    public JSONObject jsonByGet(String url, Map<String, String> headers) {
        String sJson = stringByGet(url, headers);
        return JsonUtils.parseJsonObject(sJson);
    }

    public byte[] bytesByGet(String url) {
        return bytesByGet(url,null);
    }

    public InputStream StreamByGet(String url) {
        return streamByGet(url,null);
    }

    public String stringByGet(String url) {
        return stringByGet(url,null);
    }

    public JSONObject jsonByGet(String url) {
        return jsonByGet(url,null);
    }

    abstract public AbstractHttpService newService(AbstractCoding newCoding, int newTimeOut);

    abstract public byte[] bytesByGet(String url, Map<String, String> headers);

    abstract public InputStream streamByGet(String url, Map<String, String> headers);

    abstract public String stringByGet(String url, Map<String, String> headers);

    abstract public JSONObject jsonByPost(String url, Map<String, String> headers, Map<String, String> postForm);

    abstract public JSONObject jsonByPost(String url, Map<String, String> headers, byte[] bytes);
}
