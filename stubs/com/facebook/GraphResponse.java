// Stand-in for Facebook: the Graph service's answer to one GraphRequest.
package com.facebook;

import org.json.JSONException;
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

    /** The body of a refused request is the error object, {"error":{"code":..,"message":..}}. */
    static GraphResponse failure(int code, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(body, new FacebookRequestError(code, message));
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

    /** The JSON body the service answered with: the data, or the error object on failure. */
    public JSONObject getJSONObject() {
        return body;
    }

    @Override
    public String toString() {
        return "GraphResponse{body=" + body + ", error=" + error + "}";
    }
}
