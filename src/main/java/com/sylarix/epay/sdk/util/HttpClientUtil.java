/*
 * Posts a JSON string to a URL with Apache HttpClient and returns the response body as text,
 * opening and closing a new client on every call.
 */
package com.sylarix.epay.sdk.util;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 以JSON报文POST请求网关
 */
public class HttpClientUtil {

    public static String post(String url, String json) throws Exception {
        // Passes -1 for both timeouts, which RequestConfig treats as undefined, so the system
        // defaults apply.
        return post(url, json, -1, -1);
    }

    /**
     * @param socketTime  读取超时(毫秒)
     * @param connectTime 连接超时(毫秒)
     */
    public static String post(String url, String json, Integer socketTime, Integer connectTime) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setConfig(RequestConfig.custom().setSocketTimeout(socketTime).setConnectTimeout(connectTime).build());
        post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(post)) {
            // UTF-8 is used only when the response declares no charset of its own; the response
            // and the client are closed whether this returns or throws.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }
}
