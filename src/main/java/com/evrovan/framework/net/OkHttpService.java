/*
 * Implements the HTTP service on OkHttp. Every request goes through fetchResponse, which applies
 * the caller's headers, posts when a body is given and executes the call synchronously on the
 * calling thread. The response body is then read as bytes, a stream or text, and is passed through
 * the read coding when one is set. Network and read failures are printed and become a null result
 * rather than an exception. newService starts from this client's builder, so derived services keep
 * its configuration.
 */
package com.evrovan.framework.net;

import com.evrovan.framework.util.io.AbstractCoding;
import com.evrovan.framework.crypto.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpService extends AbstractHttpService {
    private OkHttpClient mHttpClient;//线程池由httpClient控制

    public OkHttpService(AbstractCoding readCoding, int timeOutMills) {
        this(readCoding, timeOutMills, null);
    }

    public OkHttpService(AbstractCoding readCoding) {
        this(readCoding, 0, null);
    }

    public OkHttpService() {
        this(null, 0, null);
    }

    /**
     * Every public constructor and newService end here, and a null builder means a fresh default
     * client. A timeout of 0 or less leaves the builder's timeouts untouched: newService(coding)
     * on a client built with 5000 keeps 5000 ms, while passing 5000 sets connect, read and write
     * to 5000 ms each.
     */
    private OkHttpService(AbstractCoding readCoding, int timeOutMills, OkHttpClient.Builder builder) {
        super(readCoding);
        if(builder==null){
            builder=new OkHttpClient.Builder();
        }
        if (timeOutMills > 0) {
            builder.connectTimeout(timeOutMills,TimeUnit.MILLISECONDS)
                    .readTimeout(timeOutMills, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeOutMills, TimeUnit.MILLISECONDS);
        }

        mHttpClient = builder.build();
    }

    private Request.Builder requestBuilder(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        // With null headers nothing is set; otherwise each map entry is added, so the request
        // carries exactly those headers.
        if (headers != null) {
            Headers.Builder headersBuilder = new Headers.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.headers(headersBuilder.build());
        }
        return builder;
    }

    private Response fetchResponse(String url, Map<String, String> headers, RequestBody body) {
        Request.Builder builder = requestBuilder(url, headers);
        // A null body keeps the builder's default GET; a non-null body turns the request into a
        // POST.
        if (body != null) {
            builder.post(body);
        }
        Response response = null;
        try {
            // execute() blocks until the response arrives, so this cannot run on the Android main
            // thread. An HTTP error status still yields a response; only an IOException gives
            // null.
            response = mHttpClient.newCall(builder.build()).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public AbstractHttpService newService(AbstractCoding newCoding, int newTimeOut) {
        return new OkHttpService(newCoding, newTimeOut, mHttpClient.newBuilder());
    }

    private byte[] bytesFromResponse(Response response) {
        byte[] bytes = null;
        if (response != null) {
            try {
                bytes = response.body().bytes();
                AbstractCoding coding = getReadCoding();
                if (coding != null && bytes != null) {
                    bytes =coding.decode(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }


    @Override
    public byte[] bytesByGet(String url, Map<String, String> headers) {
        Response response = fetchResponse(url, headers, null);
        return bytesFromResponse(response);
    }

    private InputStream streamFromResponse(Response response) {
        InputStream bytes = null;
        if (response != null) {
            // The stream stays tied to the open response, so the caller must read and close it;
            // with a coding set, the caller gets the coding's stream instead of the raw body.
            bytes = response.body().byteStream();
            AbstractCoding coding = getReadCoding();
            if (coding != null && bytes != null) {
                bytes = coding.decode(bytes);
            }
        }
        return bytes;
    }

    @Override
    public InputStream streamByGet(String url, Map<String, String> headers) {
        Response response = fetchResponse(url, headers, null);
        return streamFromResponse(response);
    }

    private String stringFromResponse(Response response) {
        String str = null;
        if (response != null) {
            try {
                AbstractCoding coding = getReadCoding();
                // Without a coding OkHttp decodes the text using the response charset; with one,
                // the raw bytes go through decodeBytesToUTF8 instead.
                if (coding == null) {
                    str = response != null ? response.body().string() : null;
                } else {
                    byte[] bytes = response != null ? response.body().bytes() : null;
                    str = coding.decodeBytesToUTF8(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    @Override
    public String stringByGet(String url, Map<String, String> headers) {
        Response response = fetchResponse(url, headers, null);
        return stringFromResponse(response);
    }

    @Override
    public JSONObject jsonByPost(String url, Map<String, String> headers, Map<String, String> postForms) {
        RequestBody body = null;
        // A null form map leaves the body null, so the request goes out as a GET rather than an
        // empty POST.
        if (postForms != null) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : postForms.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            body = builder.build();
        }
        Response response = fetchResponse(url, headers, body);
        return JsonUtils.parseJsonObject(stringFromResponse(response));
    }

    @Override
    public JSONObject jsonByPost(String url, Map<String, String> headers, byte[] bytes) {
        RequestBody body = null;
        if (bytes!=null){
            // Bytes are sent unchanged as application/octet-stream; null bytes likewise make the
            // call a GET.
            body = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        }
        Response response = fetchResponse(url, headers, body);
        return JsonUtils.parseJsonObject(stringFromResponse(response));
    }
}
