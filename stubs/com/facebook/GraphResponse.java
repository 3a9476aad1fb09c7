// Stand-in for Facebook: the Graph service's answer to one GraphRequest.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject body;
    private final FacebookRequestError error;

    private GraphResponse(JSONObject body, FacebookRequestError error) {
        this.body = body;
        this.error = error;
    }

    static GraphResponse success(JSONObject body) {
        return new GraphResponse(body, null);
    }

    /** A refused request carries no object, only the error. */
    static GraphResponse failure(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

    /** The JSON body the service answered with; null on failure. */
    public JSONObject getJSONObject() {
        return body;
    }

    @Override
    public String toString() {
        return "GraphResponse{body=" + body + ", error=" + error + "}";
    }
}
