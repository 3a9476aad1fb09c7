// Stand-in for Facebook: a Graph request. It answers "me" and "/{user-id}/friends" (also
// "/me/friends") from the device account's data held by FacebookSdk, keeping only the fields
// named in the "fields" parameter, and refuses an unknown or expired token, another user's node
// or any other path. executeAsync delivers the answer on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    static final int ERROR_INVALID_TOKEN = 190;
    static final int ERROR_UNSUPPORTED_REQUEST = 100;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    /**
     * Private in this stub, so requests come only from the two factories; the real class also has
     * public constructors.
     */
    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    /** Answers now and hands the response to the callback on the main looper. */
    public void executeAsync() {
        // The answer is worked out at once on the calling thread from the account data, with no
        // network call, whereas the real SDK runs the request on a background thread; only the
        // callback waits for the main looper.
        final GraphResponse response = answer();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        FacebookSdk.Account account = FacebookSdk.accountForToken(accessToken);
        if (account == null) {
            return GraphResponse.failure(ERROR_INVALID_TOKEN,
                    "The access token is missing, expired or unknown.");
        }
        String path = graphPath == null ? "" : graphPath.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] parts = path.split("/");
        String node = parts[0];
        if (!node.equals("me") && !node.equals(account.userId)) {
            return GraphResponse.failure(ERROR_UNSUPPORTED_REQUEST,
                    "Object '" + node + "' cannot be read with this access token.");
        }
        try {
            if (parts.length == 1) {
                return GraphResponse.success(select(userObject(account), "id,name"));
            }
            if (parts.length == 2 && parts[1].equals("friends")) {
                JSONArray friends = account.friends();
                JSONArray data = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    data.put(select(friends.getJSONObject(i), "id,name"));
                }
                return GraphResponse.success(new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
            return GraphResponse.failure(ERROR_UNSUPPORTED_REQUEST, "Bad account data: " + e);
        }
        return GraphResponse.failure(ERROR_UNSUPPORTED_REQUEST,
                "Unsupported request path '" + graphPath + "'.");
    }

    private static JSONObject userObject(FacebookSdk.Account account) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("id", account.userId);
        user.put("name", account.name);
        if (account.pictureUrl != null) {
            user.put("picture", new JSONObject().put("data",
                    new JSONObject().put("url", account.pictureUrl)));
        }
        return user;
    }

    /** Keeps the fields the "fields" parameter names (or the default ones) that the node has. */
    private JSONObject select(JSONObject node, String defaultFields) throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = defaultFields;
        }
        JSONObject out = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim();
            // A named field the node lacks is dropped without notice, where the Graph API answers
            // a nonexisting field with an error.
            if (!name.isEmpty() && node.has(name)) {
                out.put(name, node.get(name));
            }
        }
        return out;
    }
}
