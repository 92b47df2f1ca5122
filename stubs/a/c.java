/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

/** Cache. */
public class c {
    final okhttp3.Cache real;

    c(okhttp3.Cache real) {
        this.real = real;
    }
}
