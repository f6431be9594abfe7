/*
 * post URL-encodes the params as a UTF-8 form body and sends it with the given headers over
 * HttpURLConnection to the address serverUrl gives. It reads the whole answer into an
 * HttpResponse. Any IOException, from connecting to reading, yields code -1 and an empty body
 * instead of a throw.
 */
package zq.whu.zswd.tools.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import zq.whu.zswd.net.CustomNetUtils;

/**
 * Form requests through HttpURLConnection, sent where the zswd.server setting points.
 */
public class HttpTools {
    private static final int TIMEOUT = 10000;

    public static HttpTools newTools() {
        return new HttpTools();
    }

    public HttpResponse post(String url, Map<String, String> params, Map<String, String> headers) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Pairs are joined as k=v&k2=v2 in the map's iteration order. For example, key a
                // with value "x y" gives a=x+y, because URLEncoder turns a space into '+'.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(CustomNetUtils.serverUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Caller headers are set after the default Content-Type, so a Content-Type entry among
            // them replaces it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // A status of 400 or more puts its body on the error stream. That stream may be null,
            // and then the body stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                // Copies 4096-byte chunks until read signals end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                in.close();
            }
            connection.disconnect();
            return new HttpResponse(code, body.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return new HttpResponse(-1, "");
        }
    }
}
