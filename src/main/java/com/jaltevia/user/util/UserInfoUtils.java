/*
 * Runs the SDK's user-account requests against a remote portal: fetching user info, refreshing a
 * token, renaming the user, fetching a cp token and requesting a web address. Each public entry
 * method starts a background thread, takes the current activity from PluginManager, sends one
 * signed HTTP request, adds the device code to the result and passes it to a matching handle
 * method. The connect methods turn every outcome, errors included, into a small JSON holding a
 * status code and a message, built by getCodeInfor. The handlers check that status, then parse the
 * body's own code, error and data fields, and report through CallbackHisoka. The refresh-token
 * handler also stores the returned tokens through GameUtils before it reports.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GZipUtil;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoUtils {
    private static final String TAG = "UserInfoUtils";


    /**
     * Passed as the type argument; the client builders compare type against it and, on a match,
     * send a Content-Type of "application/json" without the charset part.
     */
    private static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    /**
     * Returns at once; the GET to the info endpoint runs on a new thread, and the caller learns
     * the outcome only through verseGetUserInfoSucc or verseGetUserInfoFail, called from that
     * thread.
     */
    public static void getVerseUserInfo(final String accessToken) {
        System.out.println("Karmasgame获取用户信息");

        new Thread() {
            public void run() {
                try {
                    Activity act = PluginManager.getInstance().getActivity();
                    // Without an activity there is no context for the device fields, so the
                    // handler gets null and reports failure code 400.
                    if(act == null){
                        handleVerseUserInfoResponse(null);
                        return;
                    }
                    String userurl = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/info";
                    String deviceCode = GameHelp.getDeviceCode();
                    // connectServiceByVerse returns a status JSON instead of throwing, so a
                    // network error still reaches the handler as a non-200 code.
                    JSONObject jo = connectServiceByVerse(userurl, accessToken, act);
                    if (jo != null) {
                        // The handlers read only the status and message keys of this object.
                        jo.put(Params.CONSTVALUE[13], deviceCode);
                    }
                    Log.d("Jaltevia", jo.toString());
                    handleVerseUserInfoResponse(jo);
                } catch (JSONException e) {
                    handleVerseUserInfoResponse(null);
                    LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Checks two levels: the HTTP status in the wrapper, then the code inside the response body.
     * Wrapper status 404 gives fail(404, wrapper message); status 200 with body code 500 gives
     * fail(500, body error); status 200 with a body that is not JSON gives fail(200, raw body);
     * status 200 with body code 200 gives success with the data string.
     */
    public static void handleVerseUserInfoResponse(JSONObject jo) {
        if (jo == null) {
            CallbackHisoka.getInstance().verseGetUserInfoFail(400, Params.CONSTVALUE[24]);
            return;
        }

        // optInt gives 0 when the key is missing, so a wrapper without a status goes to the
        // failure branch with code 0.
        int respCode = jo.optInt(Params.CONSTVALUE[26]);
        String result = jo.optString(Params.CONSTVALUE[27]);

        if (respCode == 200) {
            try {

                // On HTTP 200 the message holds the raw response body; if it is not JSON this
                // throws and the catch reports the HTTP status with the raw text.
                JSONObject obj = new JSONObject(result);
                // A body without a code reads as 0, not 200, so it fails with code 0 and an error
                // text that defaults to "".
                int code = obj.optInt(Params.CONSTVALUE[213], 0);
                String err = obj.optString(Params.CONSTVALUE[214], "");
                // optString hands a nested object on as its JSON text, so callbacks receive data
                // as a string.
                String data = obj.optString(Params.CONSTVALUE[157], "");

                if (code == 200) {
                    CallbackHisoka.getInstance().verseGetUserInfoSucc(data);
                } else {
                    CallbackHisoka.getInstance().verseGetUserInfoFail(code, err);
                }
            } catch (JSONException e) {
                CallbackHisoka.getInstance().verseGetUserInfoFail(respCode, result);
                LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
            }
        } else {
            CallbackHisoka.getInstance().verseGetUserInfoFail(respCode, result);
        }
    }

    /**
     * Follows the same two-level check as the user-info handler but reports through the verseLogin
     * callbacks, and on body code 200 parses the data for tokens and stores them.
     */
    public static void handleRefreshTokenResponse(JSONObject jo) {
        if (jo == null) {
            CallbackHisoka.getInstance().verseLoginFail(400, Params.CONSTVALUE[24]);
            return;
        }

        int respCode = jo.optInt(Params.CONSTVALUE[26]);
        String result = jo.optString(Params.CONSTVALUE[27]);

        if (respCode == 200) {
            try {

                JSONObject obj = new JSONObject(result);
                int code = obj.optInt(Params.CONSTVALUE[213], 0);
                String err = obj.optString(Params.CONSTVALUE[214], "");
                String data = obj.optString(Params.CONSTVALUE[157], "");

                if (code == 200) {
                    // Data must itself be JSON text here; if it is not, the JSONException reaches
                    // the catch and login fails with code 200 and the raw body.
                    JSONObject dataJson = new JSONObject(data);
                    // Each token field reads as "" when absent, so a data object without a token
                    // field is treated like an empty token.
                    String token = dataJson.optString("token", "");
                    String refreshToken = dataJson.optString("refreshToken", "");
                    String tokenHead = dataJson.optString("tokenHead", "");
                    String expiresIn = dataJson.optString("expiresIn", "");
                    String cpToken = dataJson.optString("cpToken", "");

                    // A reply without a token saves nothing, so the saved session stays.
                    if (!token.equals("")) {
                        // 保存首次用户数据
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(),
                                "cpToken" + Params.CONSTVALUE[4] + cpToken);
                        // Each stored entry is one string: the key name, then
                        // Params.CONSTVALUE[4], then the value.
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(),
                                "token" + Params.CONSTVALUE[4] + token);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(),
                                "refreshToken" + Params.CONSTVALUE[4] + refreshToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(),
                                "tokenHead" + Params.CONSTVALUE[4] + tokenHead);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(),
                                "time" + Params.CONSTVALUE[4] + expiresIn);
                        // The token is written a second time under the key Params.CONSTVALUE[12].
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), Params.CONSTVALUE[12] + Params.CONSTVALUE[4] + token);
                    }

                    // Runs whenever the body code is 200, before either callback, even when the
                    // token is empty and login is about to be reported as failed.
                    KarmaUtils.initGooglePriceList();


                    // Example: body code 200 but no token gives verseLoginFail(200, err), with err
                    // "" when the body carries no error text.
                    if (token.equals("")) {
                        CallbackHisoka.getInstance().verseLoginFail(code, err);
                    } else {
                        // The login-checked flag is set before the success callback, so code
                        // running inside the callback already sees it set.
                        KarmaSDK.getInstance().setCheckLoginSuc(true);
                        CallbackHisoka.getInstance().verseLoginSuccess(data);
                    }
                } else {
                    // Any non-200 body code, 401 included, goes to verseLoginFail with the body's
                    // error text.
                    if(code == 401){
                        CallbackHisoka.getInstance().verseLoginFail(code, err);
                    }else {
                        CallbackHisoka.getInstance().verseLoginFail(code, err);
                    }
                }
            } catch (JSONException e) {
                CallbackHisoka.getInstance().verseLoginFail(respCode, result);
                LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
            }
        } else {
            CallbackHisoka.getInstance().verseLoginFail(respCode, result);
        }
    }

    /**
     * The refresh token is sent in the request body under the name "freshToken" with cpToken
     * beside it, while accessToken goes into the Authorization header; the outcome arrives through
     * the verseLogin callbacks.
     */
    public static void refreshToken(final String accessToken,String cpToken,String refreshToken) {
        System.out.println("JalteviaToken登录");

        new Thread() {
            public void run() {
                try {
                    Activity act = PluginManager.getInstance().getActivity();
                    if(act == null){
                        handleRefreshTokenResponse(null);
                        return;
                    }
                    String userurl = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/refresh/token";
                    String deviceCode = GameHelp.getDeviceCode();
                    // This object is the POST body; connectServiceByRefreshToken writes its JSON
                    // text.
                    JSONObject js = new JSONObject();
                    js.put("freshToken", refreshToken);
                    js.put("cpToken", cpToken);
                    JSONObject jo = connectServiceByRefreshToken(userurl, accessToken, js, act);
                    // 保存数据
                    if (jo != null) {
                        jo.put(Params.CONSTVALUE[13], deviceCode);
                    }
                    Log.d("Jaltevia", jo.toString());

                    handleRefreshTokenResponse(jo);
                } catch (JSONException e) {
                    handleRefreshTokenResponse(null);
                    LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Sends a POST with a body and wraps the reply through getCodeInfor: HTTP 200 gives code 200
     * with the raw body text; any other status keeps that status with a fixed message; an
     * exception gives 408 when its text mentions TimeoutException, otherwise 400 with the
     * exception text. setUserName uses it as well as refreshToken.
     */
    public static JSONObject connectServiceByRefreshToken(String url, String accessToken, Object parmasOri, Context context) {
        HttpURLConnection conn = null;
        try {

            // These checks return before any connection is opened, so conn stays null and the
            // finally block does nothing.
            if (null == context) {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", "");
            }
            if (url == null) {
                return getCodeInfor(400, Params.CONSTVALUE[244], url, "", "");
            }


            // Device descriptor sent with every request; idfa and idfv always go out empty.
            JSONObject jo = new JSONObject();

            jo.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            jo.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));

            jo.put("bundleId", context.getPackageName());
            jo.put("packageVersion", GameHelp.getVersionName(context, false));
            jo.put(Params.CONSTVALUE[123], GameHelp.getOs());
            jo.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            jo.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            jo.put("model", GameHelp.getModel(context));
            jo.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            jo.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            jo.put("adId", GameHelp.getAdjustAdid(context));
            jo.put("idfa", "");
            jo.put("idfv", "");
            jo.put("imsi", GameHelp.getImsi(context));
            jo.put("sdkVersion", GameHelp.getSDKVersion());
            jo.put("isSimulate",GameHelp.getIsSimulate());


            // Device info goes gzipped and Base64-encoded into the X-PT-BASE header
            String headStr = Base64.encodeToString(GZipUtil.compress(jo.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");

            if (url.startsWith("https:")) {
                // If the builder returns null, conn.connect() throws a NullPointerException, which
                // the catch reports as 400 with that exception's text.
                conn = getVerseHttpsClient(url, "POST", headStr, accessToken, CONTENT_TYPE_JSON);
            } else {
                conn = getVerseHttpClient(url, "POST", headStr, accessToken, CONTENT_TYPE_JSON);
            }
            // The body is written after connect and before getResponseCode, which completes the
            // request and reads the reply.
            conn.connect();
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            Log.d("Jaltevia","接口上传结果：" + parmasOri.toString());
            // The body is parmasOri's toString as UTF-8 bytes; for a JSONObject that is its JSON
            // text.
            dos.write(parmasOri.toString().getBytes("UTF-8"));
            dos.flush();
            dos.close();
            // Only exactly 200 counts as success; a 201 or 204 reply goes to the failure wrapper
            // with its own code.
            int respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = conn.getInputStream();
                BufferedInputStream buffer = new BufferedInputStream(inputStream);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // Reads the whole body into memory in chunks of up to 1024 bytes until end of
                // stream; bao.toString() decodes it with the platform default charset.
                byte[] buff = new byte[1024];
                int read;
                while ((read = buffer.read(buff)) != -1) {
                    bao.write(buff, 0, read);
                }

                inputStream.close();
                buffer.close();
                Log.d("Jaltevia","接口返回结果："+ bao.toString());
                return getCodeInfor(200, bao.toString(), url, "", "");
            } else {
                return getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String strerr = e.toString();
            // Timeouts are found by text: a java.net.SocketTimeoutException prints a name
            // containing "TimeoutException", so it maps to 408.
            if (strerr.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                return getCodeInfor(400, strerr, url, "", "");
            }
        } finally {
            // Runs on every return after the builder assigned conn, releasing the connection
            // whether the request succeeded or failed.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogHelper.exceptionOut("ConnectionNet-connectService:url:" + url + ",parmasOri=[],exception:" + e.toString());
                }
            }
        }
    }

    /**
     * Same steps and result wrapper as connectServiceByRefreshToken, but sends a GET with no body;
     * getVerseUserInfo and getCpToken use it.
     */
    public static JSONObject connectServiceByVerse(String url, String accessToken, Context context) {
        HttpURLConnection conn = null;
        try {

            if (null == context) {
                return getCodeInfor(400, Params.CONSTVALUE[243], url, "", "");
            }
            if (url == null) {
                return getCodeInfor(400, Params.CONSTVALUE[244], url, "", "");
            }


            JSONObject jo = new JSONObject();

            jo.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            jo.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));

            jo.put("bundleId", context.getPackageName());
            jo.put("packageVersion", GameHelp.getVersionName(context, false));
            jo.put(Params.CONSTVALUE[123], GameHelp.getOs());
            jo.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            jo.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            jo.put("model", GameHelp.getModel(context));
            jo.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            jo.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            jo.put("adId", GameHelp.getAdjustAdid(context));
            jo.put("idfa", "");
            jo.put("idfv", "");
            jo.put("imsi", GameHelp.getImsi(context));
            jo.put("sdkVersion", GameHelp.getSDKVersion());
            jo.put("isSimulate",GameHelp.getIsSimulate());


            // Device info goes gzipped and Base64-encoded into the X-PT-BASE header
            String headStr = Base64.encodeToString(GZipUtil.compress(jo.toString(), "UTF-8"), Base64.DEFAULT).replaceAll("\r|\n", "");

            if (url.startsWith("https:")) {
                conn = getVerseHttpsClient(url, "GET", headStr, accessToken, CONTENT_TYPE_JSON);
            } else {
                conn = getVerseHttpClient(url, "GET", headStr, accessToken, CONTENT_TYPE_JSON);
            }
            // No body follows for GET; the builder set doOutput to false for any method other than
            // POST.
            conn.connect();
            int respCode = conn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = conn.getInputStream();
                BufferedInputStream buffer = new BufferedInputStream(inputStream);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int read;
                while ((read = buffer.read(buff)) != -1) {
                    bao.write(buff, 0, read);
                }

                inputStream.close();
                buffer.close();
                Log.d("Jaltevia","接口返回结果："+ bao.toString());
                return getCodeInfor(200, bao.toString(), url, "", "");
            } else {
                return getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String strerr = e.toString();
            if (strerr.contains("TimeoutException")) {
                return getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                return getCodeInfor(400, strerr, url, "", "");
            }
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogHelper.exceptionOut("ConnectionNet-connectService:url:" + url + ",parmasOri=[],exception:" + e.toString());
                }
            }
        }
    }

    /**
     * Builds the wrapper the handlers read: code under Params.CONSTVALUE[26], message under
     * Params.CONSTVALUE[27]. type and parmas appear only in the log line, and every caller here
     * passes "" for both.
     */
    public static JSONObject getCodeInfor(int code, String msg, String url, String type, String parmas) {
        JSONObject jo = new JSONObject();
        try {
            jo.put(Params.CONSTVALUE[26], code);
            jo.put(Params.CONSTVALUE[27], msg);
        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getCodeInfor:" + e.toString());
        }
        // Logs on every call, including the full response body when the request succeeded.
        LogHelper.out("HttpUrlConnection -", "url:" + url 
                + ",oriParams:" + parmas + ",respCode:" + code + ",result:" + msg);
        return jo;
    }


    /**
     * Prepares but does not open the connection; the caller must call connect. Any exception, such
     * as a malformed URL, is logged and null is returned. accessToken goes into Authorization
     * exactly as given, with no prefix added.
     */
    public static HttpURLConnection getVerseHttpClient(String url, String method, String encodedBase, String accessToken, String type) {
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) parsedUrl.openConnection();
            // Both timeouts are 60000 ms.
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            // Output is enabled only for POST, so only POST callers can write a body.
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else {
                conn.setDoOutput(false);
            }
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            if (type.equals(CONTENT_TYPE_JSON)) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            // The time is read once and used both in X-PT-TS and in the signature, so the two
            // agree; reading it twice could give different values.
            String time = System.currentTimeMillis() +"";

            Log.d("Jaltevia", "调用接口：" + url);

            conn.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            conn.setRequestProperty("Authorization", accessToken);

            Log.d("Jaltevia", "deviceId：" + GameHelp.getDeviceCode());
            conn.setRequestProperty("X-PT-BASE", encodedBase);
            Log.d("Jaltevia", "baseStr：" + encodedBase);
            // The same time string goes into the signature below: with base "abc", time "123" and
            // user key K the signed text is "abc_123_K".
            conn.setRequestProperty("X-PT-TS", time);
            // This log takes a fresh reading of the clock, so it can differ from the X-PT-TS value
            // sent.
            Log.d("Jaltevia", "System.currentTimeMillis：" + System.currentTimeMillis());

            // Signature: MD5 of "<base>_<timestamp>_<userKey>"
            conn.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", encodedBase, time, GameHelp.getUserKey())));
            // Recomputes the same hash from the same strings only for the log, so it matches the
            // header.
            Log.d("Jaltevia", "MD5Util：" + MD5Util.md5Hex(String.format("%s_%s_%s", encodedBase, time, GameHelp.getUserKey())));

            LogHelper.out(url, "网络类型" + type);
            return conn;
        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }
    }


    /**
     * Same setup and headers as the plain builder, without the debug logs. The cast needs an https
     * URL; a plain one throws ClassCastException, which is caught and turned into null.
     */
    public static HttpsURLConnection getVerseHttpsClient(String url, String method, String encodedBase, String accessToken, String type) {
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) parsedUrl.openConnection();
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else {
                conn.setDoOutput(false);
            }
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            if (type.equals(CONTENT_TYPE_JSON)) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            String time = System.currentTimeMillis() + "";
            conn.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            conn.setRequestProperty("Authorization", accessToken);
            conn.setRequestProperty("X-PT-BASE", encodedBase);
            conn.setRequestProperty("X-PT-TS", time);
            conn.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", encodedBase, time, GameHelp.getUserKey())));

            LogHelper.out(url, "网络类型" + type);
            return conn;
        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }
    }



    /**
     * Same as the plain builder above but sends no Authorization header; the signature uses the
     * same three parts.
     */
    public static HttpURLConnection getVerseHttpClient(String url, String method, String encodedBase, String type) {
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) parsedUrl.openConnection();
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else {
                conn.setDoOutput(false);
            }
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            if (type.equals(CONTENT_TYPE_JSON)) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            String time = System.currentTimeMillis() +"";

            Log.d("Jaltevia", "调用接口：" + url);
            conn.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());

            Log.d("Jaltevia", "deviceId：" + GameHelp.getDeviceCode());
            conn.setRequestProperty("X-PT-BASE", encodedBase);
            Log.d("Jaltevia", "baseStr：" + encodedBase);
            conn.setRequestProperty("X-PT-TS", time);
            Log.d("Jaltevia", "System.currentTimeMillis：" + System.currentTimeMillis());

            // Signature: MD5 of "<base>_<timestamp>_<userKey>"
            conn.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", encodedBase, time, GameHelp.getUserKey())));
            Log.d("Jaltevia", "MD5Util：" + MD5Util.md5Hex(String.format("%s_%s_%s", encodedBase, time, GameHelp.getUserKey())));

            LogHelper.out(url, "网络类型" + type);
            return conn;
        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }
    }


    /**
     * HTTPS counterpart of the builder without Authorization; same headers otherwise and the same
     * null result on any exception.
     */
    public static HttpsURLConnection getVerseHttpsClient(String url, String method, String encodedBase, String type) {
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) parsedUrl.openConnection();
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 60);
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            if (method.equals("POST")) {
                conn.setDoOutput(true);
            } else {
                conn.setDoOutput(false);
            }
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);

            if (type.equals(CONTENT_TYPE_JSON)) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            String time = System.currentTimeMillis() + "";
            conn.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            conn.setRequestProperty("X-PT-BASE", encodedBase);
            conn.setRequestProperty("X-PT-TS", time);
            conn.setRequestProperty("X-PT-SIGN", MD5Util.md5Hex(String.format("%s_%s_%s", encodedBase, time, GameHelp.getUserKey())));

            LogHelper.out(url, "网络类型" + type);
            return conn;
        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            return null;
        }
    }


    /**
     * POSTs {"username": username} to the update endpoint through connectServiceByRefreshToken on
     * a new thread; the outcome arrives through the verseSetUserName callbacks.
     */
    public static void setUserName(final String username,final String accessToken) {
        System.out.println("Karmasgame更新用户名称");

        new Thread() {
            public void run() {
                try {
                    Activity act = PluginManager.getInstance().getActivity();
                    if(act == null){
                        handleVerseSetUserNameResponse(null);
                        return;
                    }
                    String userurl = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/info/update/username";
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject js = new JSONObject();
                    js.put("username", username);
                    JSONObject jo = connectServiceByRefreshToken(userurl, accessToken, js, act);
                    if (jo != null) {
                        jo.put(Params.CONSTVALUE[13], deviceCode);
                    }
                    Log.d("Jaltevia", jo.toString());
                    handleVerseSetUserNameResponse(jo);
                } catch (JSONException e) {
                    handleVerseSetUserNameResponse(null);
                    LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Same two-level check as the user-info handler, reporting through verseSetUserNameSuccess or
     * verseSetUserNameFail; a null wrapper gives failure code 400.
     */
    public static void handleVerseSetUserNameResponse(JSONObject jo) {
        if (jo == null) {
            CallbackHisoka.getInstance().verseSetUserNameFail(400, Params.CONSTVALUE[24]);
            return;
        }

        int respCode = jo.optInt(Params.CONSTVALUE[26]);
        String result = jo.optString(Params.CONSTVALUE[27]);

        if (respCode == 200) {
            try {

                JSONObject obj = new JSONObject(result);
                int code = obj.optInt(Params.CONSTVALUE[213], 0);
                String err = obj.optString(Params.CONSTVALUE[214], "");
                String data = obj.optString(Params.CONSTVALUE[157], "");

                if (code == 200) {
                    CallbackHisoka.getInstance().verseSetUserNameSuccess(data);
                } else {
                    CallbackHisoka.getInstance().verseSetUserNameFail(code, err);
                }
            } catch (JSONException e) {
                CallbackHisoka.getInstance().verseSetUserNameFail(respCode, result);
                LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
            }
        } else {
            CallbackHisoka.getInstance().verseSetUserNameFail(respCode, result);
        }
    }

    /**
     * GETs the cp-token endpoint on a new thread through connectServiceByVerse; the outcome
     * arrives through the verseGetCPToken callbacks.
     */
    public static void getCpToken(final String accessToken) {
        System.out.println("Karmasgame更新用户名称");

        new Thread() {
            public void run() {
                try {
                    Activity act = PluginManager.getInstance().getActivity();
                    if(act == null){
                        handleVerseGetCPTokenResponse(null);
                        return;
                    }
                    String userurl = GameHelp.getUserUrl() + "nft-portal/sdk/api/v1/cp/token";
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject jo = connectServiceByVerse(userurl, accessToken, act);
                    if (jo != null) {
                        jo.put(Params.CONSTVALUE[13], deviceCode);
                    }
                    Log.d("Jaltevia", jo.toString());
                    handleVerseGetCPTokenResponse(jo);
                } catch (JSONException e) {
                    handleVerseGetCPTokenResponse(null);
                    LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
                }
            }
        }.start();
    }

    /**
     * Same two-level check, reporting through verseGetCPTokenSuccess or verseGetCPTokenFail;
     * success passes the body's data as a string.
     */
    public static void handleVerseGetCPTokenResponse(JSONObject jo) {
        if (jo == null) {
            CallbackHisoka.getInstance().verseGetCPTokenFail(400, Params.CONSTVALUE[24]);
            return;
        }

        int respCode = jo.optInt(Params.CONSTVALUE[26]);
        String result = jo.optString(Params.CONSTVALUE[27]);

        if (respCode == 200) {
            try {

                JSONObject obj = new JSONObject(result);
                int code = obj.optInt(Params.CONSTVALUE[213], 0);
                String err = obj.optString(Params.CONSTVALUE[214], "");
                String data = obj.optString(Params.CONSTVALUE[157], "");

                if (code == 200) {
                    CallbackHisoka.getInstance().verseGetCPTokenSuccess(data);
                } else {
                    CallbackHisoka.getInstance().verseGetCPTokenFail(code, err);
                }
            } catch (JSONException e) {
                CallbackHisoka.getInstance().verseGetCPTokenFail(respCode, result);
                LogHelper.exceptionOut("LoginUtils-TaskGuestLogin" + e.toString());
            }
        } else {
            CallbackHisoka.getInstance().verseGetCPTokenFail(respCode, result);
        }
    }

    // 获取web地址
    public static void requestWebUrl(final String openToken) {
        new Thread() {
            public void run() {
                try {
                    Activity act = PluginManager.getInstance().getActivity();
                    if(act == null){
                        handleRequestWebUrlResponse(null);
                        return;
                    }
                    String userurl = GameHelp.getUserUrl()+"nft-portal/sdk/api/v1/gen/ui";
                    String deviceCode = GameHelp.getDeviceCode();

                    // The request goes through ConnectionNet.connectServiceByVerse, not this
                    // class's method of the same name, and its result is read with the same
                    // wrapper keys.
                    JSONObject jo = ConnectionNet.connectServiceByVerse(userurl, openToken, act);

                    // 保存数据
                    if (jo != null) jo.put(Params.CONSTVALUE[13], deviceCode);
                    Log.d("Jaltevia", jo.toString());

                    handleRequestWebUrlResponse(jo);

                }catch (JSONException e){
                    handleRequestWebUrlResponse(null);

                    LogHelper.exceptionOut("LoginUtils-TaskTokenLogin"+e.toString());
                }
            }
        }.start();

    }

    /**
     * Unlike the other handlers, body code 200 counts as success only when data is non-empty.
     * Example: body code 200 with no data gives requestWebUrlFail(200, err).
     */
    public static void handleRequestWebUrlResponse(JSONObject jo) {

        if (jo != null){
            int respCode = jo.optInt(Params.CONSTVALUE[26]);
            String result = jo.optString(Params.CONSTVALUE[27]);

            if (respCode == 200) {
                try {

                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt(Params.CONSTVALUE[213], 0);
                    String err = obj.optString(Params.CONSTVALUE[214], "");
                    String data = obj.optString(Params.CONSTVALUE[157], "");

                    if (code == 200) {
                        if(data.equals("")){
                            CallbackHisoka.getInstance().requestWebUrlFail(code,err);
                        }else {
                            CallbackHisoka.getInstance().requestWebUrlSucess(data);
                        }
                    } else {
                        CallbackHisoka.getInstance().requestWebUrlFail(code,err);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().requestWebUrlFail(respCode,result);
                    LogHelper.exceptionOut("LoginUtils"+e.toString());
                }
            }  else {
                CallbackHisoka.getInstance().requestWebUrlFail(respCode,result);
            }

        }else {
            CallbackHisoka.getInstance().requestWebUrlFail(400, Params.CONSTVALUE[24]);
        }
    }

}
