/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

/** Request. */
public class z {
    final okhttp3.Request real;

    z(okhttp3.Request real) {
        this.real = real;
    }

    /** Request.Builder */
    public static class a_2 {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        /** url */
        public a_2 a(String url) {
            real.url(url);
            return this;
        }

        /** headers */
        public a_2 a(s headers) {
            real.headers(headers.real);
            return this;
        }

        /** header */
        public a_2 b(String name, String value) {
            real.header(name, value);
            return this;
        }

        /** post */
        public a_2 a(aa body) {
            real.post(body.real);
            return this;
        }

        /** build */
        public z a() {
            return new z(real.build());
        }
    }
}
