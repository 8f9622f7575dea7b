/*
 * Sends one blocking HTTP request with the Apache client and returns the response body as text. A
 * non-empty param makes it a POST carrying param as a UTF-8 body; a null or empty one makes it a
 * GET. Any headers given are copied onto the request before it runs.
 */
package dhq.common.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class SimpleHttpClient {
    // 请求网络
    public String HttpClient(String url, String param ,HashMap<String, String> mapHeader)throws UnsupportedEncodingException {
        // URL errors are not caught here: a malformed url makes the HttpGet or HttpPost
        // constructor throw to the caller.
        HttpRequestBase httpRequestBase;
        if (param != null && !param.equals("")) {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(param, "UTF-8")); // 为Post请求添加请求体
            httpRequestBase = httpPost;
        } else {
            httpRequestBase = new HttpGet(url);
        }

        // 设置请求前的HttpParams,如超时、协议版本、编码格式等
        HttpParams httpParams = new BasicHttpParams();
        // Both limits are 600000 ms, that is ten minutes: one for connecting and one for each wait
        // on data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 600000); // 设置连接主机的超时时间
        HttpConnectionParams.setSoTimeout(httpParams, 600000); // 设置读取数据的超时时间
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1); // 设置HTTP协议
        // 版本，这里使用HTTP/1.1这个版本
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8"); // 设置内容的编码格式
        // A fresh client is built on every call, so no connection or cookie state carries over
        // between calls.
        HttpClient httpClient = new DefaultHttpClient(httpParams);

        try {
            if (mapHeader != null && !mapHeader.isEmpty()) {
                for (Map.Entry<String, String> next : mapHeader.entrySet()) {
                    // Concatenating with "" turns a null key or value into the text "null" instead
                    // of failing.
                    httpRequestBase.setHeader("" + next.getKey(), "" + next.getValue());
                }
            }
            HttpResponse defaultHttpClient = httpClient.execute(httpRequestBase); // 请求网络

            // 读取响应内容
            return EntityUtils.toString(defaultHttpClient.getEntity());
        } catch (ClientProtocolException cpException) { // ClientProtocolException异常
            cpException.printStackTrace();
        } catch (IOException ioException) {
            // IOException异常
            ioException.printStackTrace();
        }
        // Network and protocol errors give null, so callers can tell a failure from an empty
        // response body.
        return null;
    }

}
