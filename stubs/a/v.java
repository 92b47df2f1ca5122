/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

/** MediaType. */
public class v {
    final okhttp3.MediaType real;

    v(okhttp3.MediaType real) {
        this.real = real;
    }

    /** parse */
    public static v a(String type) {
        okhttp3.MediaType parsed = okhttp3.MediaType.parse(type);
        return parsed == null ? null : new v(parsed);
    }
}
