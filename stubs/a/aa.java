/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

/** RequestBody. */
public class aa {
    final okhttp3.RequestBody real;

    aa(okhttp3.RequestBody real) {
        this.real = real;
    }

    /** create */
    public static aa a(v type, byte[] content) {
        return new aa(okhttp3.RequestBody.create(type == null ? null : type.real, content));
    }
}
