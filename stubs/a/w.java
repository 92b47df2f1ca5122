/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

import java.util.concurrent.TimeUnit;

/** OkHttpClient. */
public class w {
    final okhttp3.OkHttpClient real;

    w(okhttp3.OkHttpClient real) {
        this.real = real;
    }

    /** newCall */
    public e a(z request) {
        return new e(real.newCall(request.real));
    }

    /** newBuilder */
    public a_2 y() {
        return new a_2(real.newBuilder());
    }

    /** OkHttpClient.Builder */
    public static class a_2 {
        private final okhttp3.OkHttpClient.Builder real;

        public a_2() {
            this(new okhttp3.OkHttpClient.Builder());
        }

        a_2(okhttp3.OkHttpClient.Builder real) {
            this.real = real;
        }

        /** connectTimeout */
        public a_2 a(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        /** readTimeout */
        public a_2 b(long timeout, TimeUnit unit) {
            real.readTimeout(timeout, unit);
            return this;
        }

        /** writeTimeout */
        public a_2 c(long timeout, TimeUnit unit) {
            real.writeTimeout(timeout, unit);
            return this;
        }

        /** connectionPool */
        public a_2 a(j pool) {
            real.connectionPool(pool.real);
            return this;
        }

        /** cache */
        public a_2 a(c cache) {
            real.cache(cache == null ? null : cache.real);
            return this;
        }

        /** retryOnConnectionFailure */
        public a_2 a(boolean retry) {
            real.retryOnConnectionFailure(retry);
            return this;
        }

        /** build */
        public w a() {
            return new w(real.build());
        }
    }
}
