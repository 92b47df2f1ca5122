/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

import java.io.IOException;

/** ResponseBody. */
public class ac {
    private final okhttp3.ResponseBody real;

    ac(okhttp3.ResponseBody real) {
        this.real = real;
    }

    /** bytes */
    public byte[] d() throws IOException {
        return real.bytes();
    }

    /** string */
    public String e() throws IOException {
        return real.string();
    }

    /** close */
    public void close() {
        real.close();
    }
}
