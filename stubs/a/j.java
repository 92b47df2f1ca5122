/* Stand-in (stubs/): the obfuscated OkHttp 3 class names that OkHttpClientWrapper and HttpTranslator call, handing on to okhttp3. */
package a;

import java.util.concurrent.TimeUnit;

/** ConnectionPool. */
public class j {
    final okhttp3.ConnectionPool real;

    public j(int maxIdleConnections, long keepAlive, TimeUnit unit) {
        real = new okhttp3.ConnectionPool(maxIdleConnections, keepAlive, unit);
    }
}
