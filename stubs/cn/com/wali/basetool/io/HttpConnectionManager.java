// Stand-in for the base tool's connection manager: one shared Apache HttpClient. Callers may leave
// a response unread, so the pool sets no per-route ceiling that such leases could fill up.
package cn.com.wali.basetool.io;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class HttpConnectionManager {
    private static final int TIMEOUT_MS = 10000;
    private static final HttpClient CLIENT = HttpClients.custom()
            .setMaxConnPerRoute(Integer.MAX_VALUE)
            .setMaxConnTotal(Integer.MAX_VALUE)
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS)
                    .build())
            .build();

    public static HttpClient getHttpClient() {
        return CLIENT;
    }
}
