/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

/** Response. */
public class ab {
    private final okhttp3.Response real;

    ab(okhttp3.Response real) {
        this.real = real;
    }

    /** code */
    public int b() {
        return real.code();
    }

    /** headers */
    public s d() {
        return new s(real.headers());
    }

    /** body */
    public ac e() {
        return new ac(real.body());
    }
}
