/*
 * Starts a worker thread that collects the app, channel, user, device and friend values into a map
 * sorted by key. It joins each key and value in that order, appends the friend key and takes the
 * MD5 as "sign". It then posts every value plus the sign as one JSON object. The backend's answer
 * is only logged, and the caller is never told the outcome.
 */
package com.jaltevia.user.util;

import com.google.gson.JsonObject;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the Facebook friends read from the Graph on to the backend.
 */
public class FacebookFriendsUtils {

    private static final String TAG = "FacebookFriendsUtils";

    /**
     * Sends the friends of the Graph answer (none when data is null) with the user's ids, signed as
     * PayUtils.uploadPreRegistEvent signs: key and value of the sorted keys, then the friend key, MD5.
     */
    public static void getFriendListFromJson(final String uId, final String fbId, final String data, boolean isCpu) {
        new Thread() {
            public void run() {
                try {
                    // A JSON object without the friends key gives null here, which becomes "[]"
                    // below. Text that is not JSON throws, so nothing is sent.
                    JSONArray friends = data == null ? new JSONArray() : new JSONObject(data).optJSONArray(Params.CONSTVALUE[157]);
                    // TreeMap orders keys alphabetically, so the signed text runs appId,
                    // channelId, cpId, deviceId, fbId, friends, timestamp, userId. Each key is
                    // followed directly by its value.
                    TreeMap<String, String> params = new TreeMap<String, String>();
                    params.put("appId", GameHelp.getAppId(null));
                    params.put("cpId", GameHelp.getCpId(null));
                    params.put("channelId", GameHelp.getChannelId(null));
                    params.put("userId", uId);
                    params.put("fbId", fbId);
                    params.put("deviceId", GameHelp.getDeviceCode());
                    params.put("friends", friends == null ? "[]" : friends.toString());
                    params.put("timestamp", String.valueOf(GameHelp.getThirteenTimeLong()));
                    String temp = "";
                    JsonObject jsonObject = new JsonObject();
                    for (Map.Entry<String, String> next : params.entrySet()) {
                        // Keys and values are joined without separators, so the sign depends on
                        // the exact key order and value text.
                        temp += next.getKey() + next.getValue();
                        jsonObject.addProperty(next.getKey(), next.getValue());
                    }
                    // The sign is added after the loop, so it is not part of the text it signs.
                    jsonObject.addProperty("sign", MD5Util.md5Hex(temp + GameHelp.getFBFriendKey()));
                    JSONObject result = ConnectionNet.sendPostRequestByJson(GameHelp.getUserUrl() + Params.INTERFACE[10],
                            jsonObject.toString(), KarmaSDK.getInstance().getContext());
                    LogHelper.out(TAG, "friends sent: " + result);
                } catch (Exception e) {
                    LogHelper.exceptionOut("FacebookFriendsUtils-getFriendListFromJson:" + e.toString());
                }
            }
        }.start();
    }
}
