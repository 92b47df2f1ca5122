/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

import java.io.IOException;

/** Call. */
public class e {
    private final okhttp3.Call real;

    e(okhttp3.Call real) {
        this.real = real;
    }

    /** execute */
    public ab a() throws IOException {
        return new ab(real.execute());
    }
}
