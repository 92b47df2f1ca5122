/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

/** FormBody. */
public class q extends aa {
    q(okhttp3.FormBody real) {
        super(real);
    }

    /** FormBody.Builder */
    public static class a_2 {
        private final okhttp3.FormBody.Builder real = new okhttp3.FormBody.Builder();

        /** add */
        public a_2 a(String name, String value) {
            real.add(name, value);
            return this;
        }

        /** build */
        public q a() {
            return new q(real.build());
        }
    }
}
