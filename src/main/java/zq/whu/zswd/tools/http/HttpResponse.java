/*
 * Immutable result that only its package can build. The body is parsed anew on every
 * getResponseJsonObject call, and the empty body of a failed request makes that call throw
 * JSONException.
 */
package zq.whu.zswd.tools.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status code and body of a request made by HttpTools. A request that failed has the code -1.
 */
public class HttpResponse {
    private final int responseCode;
    private final String body;

    HttpResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getResponseJsonObject() throws JSONException {
        return new JSONObject(body);
    }
}
