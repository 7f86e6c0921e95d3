// Stand-in for the base tool's connection manager: one shared Apache HttpClient for plain HTTP.
// Android keeps old copies of some org.apache.http.conn.ssl classes, which break the client's own
// SSL factory, so this stand-in registers no https. Callers may leave a response unread, so the
// pool sets no per-route ceiling that such leases could fill up.
package cn.com.wali.basetool.io;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpConnectionManager {
    private static final int TIMEOUT_MS = 10000;
    private static final HttpClient CLIENT = newClient();

    private static HttpClient newClient() {
        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build());
        pool.setDefaultMaxPerRoute(Integer.MAX_VALUE);
        pool.setMaxTotal(Integer.MAX_VALUE);
        return HttpClients.custom()
                .setConnectionManager(pool)
                .setDefaultRequestConfig(RequestConfig.custom()
                        .setConnectTimeout(TIMEOUT_MS)
                        .setSocketTimeout(TIMEOUT_MS)
                        .build())
                .build();
    }

    public static HttpClient getHttpClient() {
        return CLIENT;
    }
}
