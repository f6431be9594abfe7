/*
 * Static HTTP helpers for the captive-portal requests. get, sslGet, post and sslPost each open a
 * connection and force the request by calling getInputStream. They return the still-open
 * connection, or null on any failure, so callers read the body with getStringFromResponse and then
 * disconnect. A single CookieManager is created lazily on the first request and installed as the
 * process-wide CookieHandler, so cookies carry across every call until removeCookie empties them.
 * The static timeout, changed through setTimeout, is shared by all requests.
 */
package zq.whu.zswd.net.wifi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import zq.whu.zswd.net.CustomNetUtils;

/**
 * 关于网络访问的工具类
 *
 */
public class WifiHttpUtil {

    /**
     * Ten seconds; setTimeout restores this whenever it is given a negative value.
     */
    private static final int DEFAULT_TIMEOUT = 10000;
    /**
     * Only sslGet reads with this one-second limit; every other request reads with timeout.
     */
    private static final int READ_TIMEOUT = 1000;
    private static int timeout = DEFAULT_TIMEOUT;
    /**
     * Stays null until the first request; once created, it remains registered as the default
     * CookieHandler for the whole process.
     */
    private static CookieManager mCookieManager = null;

    /**
     * Negative values fall back to the default, so setTimeout(-1) gives 10000; zero is kept, and
     * HttpURLConnection treats zero as no timeout at all.
     */
    public static void setTimeout(int ms) {
        if (ms < 0) {
            timeout = DEFAULT_TIMEOUT;
        } else {
            timeout = ms;
        }
    }

    //清除保存的Cookie资源
    public static void removeCookie() {
        // Does nothing before the first request, because no manager exists yet; afterwards it
        // empties the one store that all connections share.
        if (mCookieManager != null) {
            mCookieManager.getCookieStore().removeAll();
        }
    }

    /**
     * Sends a GET with fixed browser-like headers and returns the connection once the response has
     * been requested. Returns null for a null or empty URL, a malformed URL or any I/O error.
     */
    public static HttpURLConnection get(String requestUrl) {
        HttpURLConnection con = null;
        if (requestUrl != null && !requestUrl.isEmpty()) {
            // The cookie manager must be installed before the connection opens, or the cookies of
            // this response would not be stored.
            if (mCookieManager == null) {
                initCookieManager();
            }
            try {
                // The URL first passes through CustomNetUtils.serverUrl; the ssl methods skip this
                // step and use the URL exactly as given.
                URL url = new URL(CustomNetUtils.serverUrl(requestUrl));
                con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/42.0.2311.152 Safari/537.36");
                con.setReadTimeout(timeout);
                con.setConnectTimeout(timeout);
                con.connect();
                // getInputStream is what actually performs the exchange, and it throws on network
                // failure or an error status; the catch below turns that into null. The stream is
                // left for getStringFromResponse to read.
                con.getInputStream();
            } catch (MalformedURLException e) {
                con = null;
            } catch (IOException e) {
                e.printStackTrace();
                con = null;
            }
        }
        return con;
    }

    /**
     * Same as the one-argument get, but with different default headers, and requestProperties are
     * applied after them, so a caller's entry replaces a default of the same name. A malformed URL
     * yields null without a stack trace; other I/O errors print one and also yield null.
     */
    public static HttpURLConnection get(String requestUrl, HashMap<String, String> requestProperties) {
        HttpURLConnection con = null;
        if (requestUrl != null && !requestUrl.isEmpty()) {
            if (mCookieManager == null) {
                initCookieManager();
            }
            try {
                try {
                    URL url = new URL(CustomNetUtils.serverUrl(requestUrl));
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("Accept", "*/*");
                    con.setRequestProperty("Connection", "keep-alive");
                    con.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 " +
                            "(KHTML, like Gecko) Chrome/46.0.2490.71 Safari/537.36");
                    if (requestProperties != null) {
                        Iterator<Map.Entry<String, String>> iter = requestProperties.entrySet().iterator();
                        Map.Entry<String, String> entry = null;
                        while (iter.hasNext()) {
                            entry = iter.next();
                            con.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    con.setReadTimeout(timeout);
                    con.setConnectTimeout(timeout);
                    con.connect();
                    con.getInputStream();
                } catch (MalformedURLException e) {
                    con = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                con = null;
            }
        }
        return con;
    }

    /**
     * HTTPS GET with the URL used unchanged. It installs a fresh default TLS socket factory first
     * and uses the short READ_TIMEOUT. On failure it disconnects the half-opened connection before
     * returning null.
     */
    public static HttpsURLConnection sslGet(String requestUrl, Map<String, String> requestProperties) {
        HttpsURLConnection con = null;
        if (requestUrl != null && !requestUrl.isEmpty()) {
            if (mCookieManager == null) {
                initCookieManager();
            }
            // Runs on every call and replaces the process-wide default socket factory for all
            // later HttpsURLConnections.
            setDefaultTlsSocketFactory();
            try {
                URL url = new URL(requestUrl);
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/42.0.2311.152 Safari/537.36");
                if (requestProperties != null) {
                    Iterator<Map.Entry<String, String>> iter = requestProperties.entrySet().iterator();
                    Map.Entry<String, String> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Reading is limited to one second while connecting still uses timeout.
                con.setReadTimeout(READ_TIMEOUT);
                con.setConnectTimeout(timeout);
                con.connect();
                con.getInputStream();
            } catch (MalformedURLException e) {
                if (con != null) {
                    con.disconnect();
                }
                con = null;
            } catch (IOException e) {
                if (con != null) {
                    con.disconnect();
                }
                e.printStackTrace();
                con = null;
            }
        }
        return con;
    }

    /**
     * Sends a form POST. params become the body as key=value pairs joined by &, with only the
     * values URL-encoded as UTF-8; requestProperties become headers. Returns the connection after
     * the response has been requested, or null on a bad URL or an I/O error.
     */
    public static HttpURLConnection post(String requestUrl, Map<String, String> params, Map<String, String> requestProperties) {
        HttpURLConnection con = null;
        if (requestUrl != null && !requestUrl.isEmpty()) {
            if (mCookieManager == null) {
                initCookieManager();
            }
            PrintWriter out = null;
            try {
                URL url = new URL(CustomNetUtils.serverUrl(requestUrl));
                con = (HttpURLConnection) url.openConnection();
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Connection", "Keep-Alive");
                if (requestProperties != null) {
                    Iterator<Map.Entry<String, String>> iter = requestProperties.entrySet().iterator();
                    Map.Entry<String, String> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // A chunk length of 0 selects the default chunk size, so the body is streamed in
                // chunks instead of being sent with a Content-Length.
                con.setChunkedStreamingMode(0);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setReadTimeout(timeout);
                con.setConnectTimeout(timeout);
                // The method and the input/output flags must be set before getOutputStream opens
                // the connection; after that they can no longer be changed.
                con.setRequestMethod("POST");
                if (params != null) {
                    StringBuilder param = new StringBuilder();
                    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                    Map.Entry<String, String> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        // An & goes before every pair except the first, in the map's iteration
                        // order; for example {a=1, b=x y} becomes a=1&b=x+y.
                        if (!param.toString().isEmpty()) {
                            param.append("&");
                        }
                        // Keys are appended without encoding, so they must already be valid in a
                        // form body.
                        param.append(entry.getKey());
                        param.append("=");
                        param.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    out = new PrintWriter(con.getOutputStream());
                    out.print(param);
                    out.flush();
                }
                // When params is null no body is written, and this call alone sends the request.
                con.getInputStream();
            } catch (MalformedURLException e) {
                con = null;
            } catch (IOException e) {
                e.printStackTrace();
                con = null;
            } finally {
                // Only the body writer is closed here; the connection stays open so the caller can
                // read the response.
                if (out != null) {
                    out.close();
                }
            }
        }
        return con;
    }

    /**
     * HTTPS form POST built like post, with three differences. The URL is used unchanged. A
     * User-Agent and a Content-Type of application/x-www-form-urlencoded are set by default, and
     * requestProperties can override both. I/O errors return null without printing a trace.
     */
    public static HttpsURLConnection sslPost(String requestUrl, Map<String, String> params, Map<String, String> requestProperties) {
        HttpsURLConnection con = null;
        if (requestUrl != null && !requestUrl.isEmpty()) {
            if (mCookieManager == null) {
                initCookieManager();
            }
            setDefaultTlsSocketFactory();
            PrintWriter out = null;
            try {
                URL url = new URL(requestUrl);
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestProperty("Accept", "*/*");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 " +
                        "(KHTML, like Gecko) Chrome/42.0.2311.152 Safari/537.36");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                if (requestProperties != null) {
                    Iterator<Map.Entry<String, String>> iter = requestProperties.entrySet().iterator();
                    Map.Entry<String, String> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                con.setChunkedStreamingMode(0);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setReadTimeout(timeout);
                con.setConnectTimeout(timeout);
                con.setRequestMethod("POST");
                if (params != null) {
                    StringBuilder param = new StringBuilder();
                    Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
                    Map.Entry<String, String> entry;
                    while (iter.hasNext()) {
                        entry = iter.next();
                        if (!param.toString().isEmpty()) {
                            param.append("&");
                        }
                        param.append(entry.getKey());
                        param.append("=");
                        param.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    out = new PrintWriter(con.getOutputStream());
                    out.print(param);
                    out.flush();
                }
                // If a body was written, getOutputStream has already connected and this call
                // changes nothing; without params, this is where the connection opens.
                con.connect();
                con.getInputStream();
            } catch (MalformedURLException e) {
                con = null;
            } catch (IOException e) {
                con = null;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        return con;
    }

    /**
     * Decodes the whole response body as UTF-8.
     */
    public static String getStringFromResponse(URLConnection con) {
        return getStringFromResponse(con, "UTF-8");
    }

    /**
     * Reads the body into one string, 1024 chars at a time, decoded with charset, then closes the
     * reader. Returns an empty string for a null connection, a null or empty charset, or any
     * exception, so callers cannot tell an empty body from a failure.
     */
    public static String getStringFromResponse(URLConnection con, String charset) {
        String ret = "";
        if (con != null && charset != null && !charset.isEmpty()) {
            try {
                InputStream in = con.getInputStream();
                InputStreamReader isr = new InputStreamReader(in, charset);
                char[] buff = new char[1024];
                int len;
                while ((len = isr.read(buff)) != -1) {
                    ret += new String(buff, 0, len);
                }
                isr.close();
            } catch (Exception e) {
                e.printStackTrace();
                ret = "";
            }
        }
        return ret;
    }

    /**
     * Accepting cookies from every host and installing the manager as the default handler is what
     * makes every URLConnection in the process share these cookies.
     */
    private static void initCookieManager() {
        mCookieManager = new CookieManager();
        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(mCookieManager);
    }

    /**
     * The three nulls make the TLS context use the platform's default key managers, trust managers
     * and random source, and its socket factory becomes the HttpsURLConnection default. Any
     * exception is swallowed, which leaves the previous default in place.
     */
    public static void setDefaultTlsSocketFactory() {
        try {
            SSLContext sc =SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            return;
        }
    }

}
