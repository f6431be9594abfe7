/*
 * Builds Apache HttpClient requests, some with a stored token or a TOTPUtils signature as headers,
 * and runs each through execute on a fresh client. execute turns an IOException into null, so
 * every caller must null-check the response. The zswd.server property redirects in two places:
 * serverUrl rewrites string URLs, and the client's route planner rewrites the target host.
 * Requests built from raw URLs therefore reach the configured server too.
 */
package zq.whu.zswd.net;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import zq.whu.zswd.nodes.user.Signature;
import zq.whu.zswd.tools.SharedPreferencesTools;

/**
 * The app's HTTP requests (Apache HttpClient). Every method returns null on an I/O failure.
 */
public class CustomNetUtils {
    /**
     * Milliseconds; used for both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * The zswd.server setting: when the system property is set, a URL written in the code goes to
     * that address instead, keeping its path and query; unset, the URL stands.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("zswd.server");
        // An empty property counts as unset, and a null url passes straight through.
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        // The host is everything between "://" and the next '/'. When "://" starts at index 5, the
        // search for '/' begins at index 8, past the separator. A URL with no path, or with no
        // "://" at all, becomes the server plus "/".
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }

    /**
     * A client whose requests go to the address of the zswd.server setting when it is set.
     */
    public static HttpClient getNewHttpClientForHttps() {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        // The default planner is captured before it is replaced, so the wrapper can delegate to
        // it. Only the target host changes; the routing itself stays the planner's own.
        final HttpRoutePlanner planner = client.getRoutePlanner();
        client.setRoutePlanner(new HttpRoutePlanner() {
            @Override
            public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context)
                    throws HttpException {
                // target.toURI() gives scheme, host and port with no path. The added "/" gives
                // serverUrl an empty path to keep, so the result is the configured server plus
                // "/", from which extractHost takes the new host. With the property unset, the
                // same host comes back.
                HttpHost host = URIUtils.extractHost(URI.create(serverUrl(target.toURI() + "/")));
                return planner.determineRoute(host, request, context);
            }
        });
        return client;
    }

    public static HttpResponse GET_HttpsResponse(String url) {
        return execute(new HttpGet(url));
    }

    public static HttpResponse GET_HttpResponse_HEADER(String url) {
        HttpGet get = new HttpGet(url);
        // The token is read on every call, so a new login applies to the next request.
        get.addHeader("Authorization", "Token " + SharedPreferencesTools.getInstance().getTOKEN());
        return execute(get);
    }

    public static HttpResponse GET_HttpResponse_TOTP_HEADER(String url) {
        HttpGet get = new HttpGet(url);
        // A fresh signature is taken per request, and its three parts go out as three separate
        // headers.
        Signature signature = TOTPUtils.getSignature();
        get.addHeader("x-zswd-signature", signature.sign);
        get.addHeader("x-zswd-timestamp", signature.timestamp);
        get.addHeader("x-zswd-nonce", signature.nonce);
        return execute(get);
    }

    public static HttpResponse POST_HttpResponse_HEADER(String url, List<NameValuePair> values) {
        HttpPost post = new HttpPost(url);
        post.addHeader("Authorization", "Token " + SharedPreferencesTools.getInstance().getTOKEN());
        try {
            // Fields are form-encoded as UTF-8. The encoding exception is an IOException, so it
            // also ends in a null response.
            post.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
        return execute(post);
    }

    public static HttpResponse PUT_HttpResponse(String url, List<NameValuePair> values) {
        // Unlike the POST, the PUT carries no Authorization header.
        HttpPut put = new HttpPut(url);
        try {
            put.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
        return execute(put);
    }

    /**
     * @return the body of a 200 answer, empty on any failure
     */
    public static String downloadJsonByGET(String url) {
        // A null response, a non-200 status or a failed body read all give "". So "" stands for
        // every failure as well as for an empty 200 body.
        HttpResponse response = GET_HttpsResponse(url);
        try {
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static HttpResponse execute(HttpUriRequest request) {
        try {
            // Each request gets a new client, so no connections or cookies carry over between
            // calls.
            return getNewHttpClientForHttps().execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
