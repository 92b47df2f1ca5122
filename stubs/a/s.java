/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

import java.util.List;
import java.util.Map;

/** Headers. */
public class s {
    final okhttp3.Headers real;

    s(okhttp3.Headers real) {
        this.real = real;
    }

    /** toMultimap */
    public Map<String, List<String>> c() {
        return real.toMultimap();
    }

    /** Headers.Builder */
    public static class a_2 {
        private final okhttp3.Headers.Builder real = new okhttp3.Headers.Builder();

        /** add */
        public a_2 a(String name, String value) {
            real.add(name, value);
            return this;
        }

        /** build */
        public s a() {
            return new s(real.build());
        }
    }
}
