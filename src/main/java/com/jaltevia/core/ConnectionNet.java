/*
 * Sends the SDK's HTTP and HTTPS requests with HttpURLConnection and reduces every outcome to a
 * small JSONObject holding a status code and a result string. Each public request method checks
 * its context and URL, then picks a connection builder by the "https:" prefix. For POST it writes
 * a form-encoded or JSON body. It reads the reply only on HTTP 200, maps exceptions to 408 for
 * timeouts or 400 otherwise, and builds every result through getCodeInfor. getHttpClient and
 * getHttpsClient gather device and app fields into a gzip-compressed Base64 header with a
 * timestamp and an MD5 signature, while the Verse builders take that header value ready-made and
 * may add an Authorization header. connectServiceByHisoka seals an outgoing payload with AES under
 * a fresh key wrapped by RSA, and getDataByHisoka opens a reply in a similar RSA-then-AES
 * envelope.
 */
package com.jaltevia.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance; every request method runs
 * synchronously on the calling thread and blocks while connecting and reading, each wait bounded
 * by a 60000 ms timeout from the builders.
 */
public class ConnectionNet {

    /**
     * Key length in bits for the one-off AES key that connectServiceByHisoka generates per call;
     * 256 bits gives 32 raw key bytes, which Base64 turns into 44 characters.
     */
    public static final int AES_KEY_SIZE = 256;
    /**
     * Sent as Content-Type by getHttpClient and getHttpsClient; the Verse builders only compare
     * against it and send plain application/json instead, and getHttpsClient also adds an Accept
     * header when it sees this value.
     */
    private final static String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    /**
     * Content type for the key=value& text built from HashMap parameters, used both for the GET
     * query string and for the form POST bodies.
     */
    private final static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    /**
     * One instance shared by every caller of getTimeoutJson, so a change one caller makes to it is
     * visible to the next.
     */
    private static JSONObject timeoutJson = new JSONObject();

    /**
     * 自组成服务器超时对象
     *
     * @return
     */
    public static JSONObject getTimeoutJson() {
        // The same key is set again on each call, so it reads false even if a caller changed it
        // after an earlier call; the put is wrapped because org.json declares a checked
        // JSONException.
        try {
            timeoutJson.put(Params.CONSTVALUE[122], false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeoutJson;
    }

    /**
     * 【GET请求】
     *
     * @param url
     * @param params
     * @param context
     * @return
     */
    public static JSONObject connectServiceByGet(String url, HashMap<String, String> params, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        // Kept only for logging and stays empty when params is null.
        String parmasOri = "";

        if (null != params) {
            // HashMap's toString gives "{k=v, ...}" text, which is what the log line shows as
            // oriParams.
            parmasOri = params.toString();
        }
        try {
            // A missing context ends the call with status 400 and the text at CONSTVALUE[243]
            // before any connection is opened; the url check below does the same with
            // CONSTVALUE[244].
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", params.toString());
                return codeInfor;
            }

            // 地址和参数的拼接
            StringBuffer urlPostfix = new StringBuffer();

            // Each non-empty key becomes one "key=value&" pair, in HashMap iteration order rather
            // than insertion order, so a map with a=1 and b=2 may yield "b=2&a=1&"; the trailing
            // '&' is always left in place.
            if (null != params) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    if(key.isEmpty()){
                        continue;
                    }

                    // Keys and values are percent-encoded with the charset named by
                    // CONSTVALUE[159], upper-cased; URLEncoder also turns a space into '+'.
                    String newKey = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                    String value = params.get(key);
                    // A null or empty value becomes "", so key b mapped to null is sent as "b=".
                    value = (value == null || TextUtils.isEmpty(value)) ? "" : value;
                    String newValue = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                    urlPostfix.append(newKey + "=" + newValue + "&");
                }
            }
            if (url.startsWith("https:")) {
                connection = getHttpsClient(url + "?" + urlPostfix.toString(), "GET", CONTENT_TYPE_FORM, context);
            } else {
                connection = getHttpClient(url + "?" + urlPostfix.toString(), "GET", CONTENT_TYPE_FORM, context);
            }

            // If the builder hit an error it returned null, and this call then throws a
            // NullPointerException, which the catch below reports as status 400 with that
            // exception's text.
            connection.connect();

            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives or the read timeout expires.
            int respCode = connection.getResponseCode();

            // Only exactly 200 reads the body; any other code, including other 2xx codes, is
            // reported with its real number and the fixed text at CONSTVALUE[245].
            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Each read returns at most 1024 bytes and -1 marks the end of the stream, so a
                // 2500-byte body needs at least three reads before the loop stops.
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                // Both the raw stream and its buffered wrapper are closed here; the connection
                // itself is released in the finally block.
                is.close();
                bis.close();

                // baos.toString() decodes with the platform default charset, which is UTF-8 on
                // Android.
                codeInfor = getCodeInfor(200, baos.toString(), url, urlPostfix.toString(), parmasOri);
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, urlPostfix.toString(), parmasOri);
            }
        } catch (Exception e) {
            // Timeouts are recognised by text: a java.net.SocketTimeoutException prints as
            // "java.net.SocketTimeoutException: ...", which contains "TimeoutException" and so
            // maps to 408 with CONSTVALUE[23]; any other exception becomes 400 carrying its own
            // toString().
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", parmasOri);
            } else {
                codeInfor = getCodeInfor(400, error, url, "", parmasOri);
            }
        } finally {
            // Runs on every path but only acts once a connection exists; an error while
            // disconnecting is only logged, so it cannot replace the result already chosen.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + parmasOri + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * Sends a GET to url exactly as given, with no query building and JSON content type, so
     * getHttpsClient also asks for an application/json reply; no parameters are logged.
     */
    public static JSONObject sendGetRequestByJson(String url, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        String parmasOri = "";

        try {
            if (context == null) {
                // With no parameters the logged strings are empty rather than null.
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", parmasOri);
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", parmasOri);
                return codeInfor;
            }

            // CONTENT_TYPE_JSON is passed, but since the method is GET the builders leave output
            // disabled and no body is written.
            if (url.startsWith("https:")) {
                connection = getHttpsClient(url, "GET", CONTENT_TYPE_JSON, context);
            } else {
                connection = getHttpClient(url, "GET", CONTENT_TYPE_JSON, context);
            }

            connection.connect();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                // Logged with empty parameter strings because this request carries none.
                codeInfor = getCodeInfor(200, baos.toString(), url, "", "");
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                codeInfor = getCodeInfor(400, error, url, "", "");
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + parmasOri + "],exception:" + e.toString());
            }
        }
        return codeInfor;
    }

    /**
     * Posts jsonstr unchanged as the UTF-8 body with JSON content type, and uses jsonstr as the
     * logged original parameters on every outcome.
     */
    public static JSONObject sendPostRequestByJson(String url, String jsonstr, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;

        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", jsonstr.toString());
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", jsonstr.toString());
                return codeInfor;
            }

            if (url.startsWith("https:")) {
                connection = getHttpsClient(url, "POST", CONTENT_TYPE_JSON, context);
            } else {
                connection = getHttpClient(url, "POST", CONTENT_TYPE_JSON, context);
            }

            // Headers are fixed once connect() runs, so the builders must set them all first; the
            // body stream is requested only after that.
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            // The string is encoded explicitly as UTF-8 to match the charset in CONTENT_TYPE_JSON;
            // writeBytes would keep only the low byte of each char and damage any non-ASCII text.
            out.write(jsonstr.getBytes("UTF-8"));
            out.flush();
            // Closing the stream completes the body; the status is read only after this, which is
            // when the request is actually sent.
            out.close();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                codeInfor = getCodeInfor(200, baos.toString(), url, jsonstr, jsonstr);
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, jsonstr, jsonstr);
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                // The logged original parameters are still jsonstr here, so the payload appears in
                // the log even when no reply came back.
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", jsonstr);
            } else {
                codeInfor = getCodeInfor(400, error, url, "", jsonstr);
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + jsonstr + "],exception:" + e.toString());
            }
        }
        return codeInfor;
    }

    /**
     * @param url
     * @param params
     * @return JSONObject with status code and result
     */
    public static JSONObject connectService(String url, HashMap<String, String> params, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        String parmasOri = "";

        if (null != params) {
            parmasOri = params.toString();
        }
        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", params.toString());
                return codeInfor;
            }
            String eventTypeName = "";
            if (null != params && params.containsKey("sdkEventType")) {
                eventTypeName = params.get("sdkEventType");
            }

            if (url.startsWith("https:")) {
                connection = getHttpsClient(url, "POST", CONTENT_TYPE_FORM, context);
            } else {
                connection = getHttpClient(url, "POST", CONTENT_TYPE_FORM, context);
            }
            // getRequestProperty reads back only headers set before connect(); a header the
            // builder did not set reads as null, and of these three getHttpClient and
            // getHttpsClient set only appId.
            String eventTypeHeader = connection.getRequestProperty("eventType");
            String appIdHeader = connection.getRequestProperty("appId");
            String deviceIdHeader = connection.getRequestProperty("deviceId");
            LogHelper.out("HttpUrlConnection -", " eventtype:" + eventTypeHeader + ",appid:" + appIdHeader + ",deviceid:" + deviceIdHeader);

            // After connect() the headers are fixed; the body stream is opened next and the form
            // text is written into it.
            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            StringBuffer urlPostfix = new StringBuffer();


            // Same rules as the GET query: empty keys skipped, null or empty values sent as "",
            // every pair ending in '&', and order taken from HashMap iteration.
            if (null != params) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    if(key.isEmpty()){
                        continue;
                    }

                    String newKey = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                    String value = params.get(key);
                    value = (value == null || TextUtils.isEmpty(value)) ? "" : value;
                    String newValue = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                    urlPostfix.append(newKey + "=" + newValue + "&");
                }
            }
            // writeBytes keeps only the low eight bits of each char, which loses nothing here
            // because URLEncoder output is plain ASCII.
            out.writeBytes(urlPostfix.toString());
            out.flush();
            out.close();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                // The encoded body and the raw map text both go to getCodeInfor; only the raw text
                // reaches the log line.
                codeInfor = getCodeInfor(200, baos.toString(), url, urlPostfix.toString(), parmasOri);
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, urlPostfix.toString(), parmasOri);
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", parmasOri);
            } else {
                codeInfor = getCodeInfor(400, error, url, "", parmasOri);
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + parmasOri + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * Same form POST as connectService, but each failure also reports a pay-funnel event through
     * GameUtils.uploadPayExceptionPunnel before the usual status object is returned:
     * "ContextNull", "UrlNull", "connectServiceException" for request errors and
     * "connectServiceException1" for disconnect errors.
     */
    public static JSONObject connectServiceForPay(String url, HashMap<String, String> params, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        String parmasOri = "";

        if (null != params) {
            parmasOri = params.toString();
        }
        try {
            connection = null;
            if (context == null) {
                // The funnel report takes its context from KarmaSDK.getInstance().getContext()
                // rather than the context argument, because that argument is the one found null
                // here.
                GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "ContextNull", "330020", "SdkPayFunnel", "Context为空");
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", params.toString());
                return codeInfor;
            }
            if (url == null) {
                // Both early failures are reported under the same code "330020", told apart only
                // by their event names.
                GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "UrlNull", "330020", "SdkPayFunnel", "Url为空");
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", params.toString());
                return codeInfor;
            }
            String eventTypeName = "";
            if (null != params && params.containsKey("sdkEventType")) {
                eventTypeName = params.get("sdkEventType");
            }

            if (url.startsWith("https:")) {
                connection = getHttpsClient(url, "POST", CONTENT_TYPE_FORM, context);
            } else {
                connection = getHttpClient(url, "POST", CONTENT_TYPE_FORM, context);
            }
            String eventTypeHeader = connection.getRequestProperty("eventType");
            String appIdHeader = connection.getRequestProperty("appId");
            String deviceIdHeader = connection.getRequestProperty("deviceId");
            LogHelper.out("HttpUrlConnection -", " eventtype:" + eventTypeHeader + ",appid:" + appIdHeader + ",deviceid:" + deviceIdHeader);

            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            StringBuffer urlPostfix = new StringBuffer();


            // Builds the same form text connectService would send for the same map.
            if (null != params) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    if(key.isEmpty()){
                        continue;
                    }

                    String newKey = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                    String value = params.get(key);
                    value = (value == null || TextUtils.isEmpty(value)) ? "" : value;
                    String newValue = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                    urlPostfix.append(newKey + "=" + newValue + "&");
                }
            }
            // writeBytes is lossless here because the percent-encoded form text is ASCII.
            out.writeBytes(urlPostfix.toString());
            out.flush();
            out.close();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                codeInfor = getCodeInfor(200, baos.toString(), url, urlPostfix.toString(), parmasOri);
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, urlPostfix.toString(), parmasOri);
            }
        } catch (Exception e) {
            String error = e.toString();
            // The exception text goes to the funnel before it is classified, so a timeout is
            // reported there as "connectServiceException" and also returned as 408.
            GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "connectServiceException", "330020", "SdkPayFunnel", error);

            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", parmasOri);
            } else {
                codeInfor = getCodeInfor(400, error, url, "", parmasOri);
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // A failure while disconnecting is reported with its own code "330030", separate
                // from request failures, and does not change the returned result.
                GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "connectServiceException1", "330030", "SdkPayFunnel", e.toString());
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + parmasOri + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }


    /**
     * @param url
     * @param paramsObject
     * @return JSONObject with status code and result
     */
    public static JSONObject connectServiceByHisoka(String url, JSONObject paramsObject, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        String parmasOri = "";

        // Starts as the caller's JSON text and is later replaced by the wrapper text, so which one
        // is logged depends on how far the method got.
        if (null != paramsObject) {
            parmasOri = paramsObject.toString();
        }
        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", paramsObject.toString());
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", paramsObject.toString());
                return codeInfor;
            }

            // The builder adds the usual base, timestamp and signature headers; the encrypted
            // payload travels only in the body.
            if (url.startsWith("https:")) {
                connection = getHttpsClient(url, "POST", CONTENT_TYPE_FORM, context);
            } else {
                connection = getHttpClient(url, "POST", CONTENT_TYPE_FORM, context);
            }

            // connect() runs before the payload is encrypted, so the header set is final and the
            // key generation and encryption below happen with the connection already open.
            connection.connect();

            // The caller's JSON is wrapped as a string value under CONSTVALUE[272], so {"a":1}
            // becomes an object whose single field holds the text {"a":1} rather than a nested
            // object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Params.CONSTVALUE[272], paramsObject.toString());

            // A random UUID string is handed to JniInterface.getHeroName before encryption starts.
            String hero = UUID.randomUUID().toString();
            // A new AES key is generated on every call, so no key is shared between requests;
            // AES_KEY_SIZE of 256 yields 32 raw bytes.
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            keyGen.init(AES_KEY_SIZE);
            SecretKey sks = keyGen.generateKey();

            // Base64.DEFAULT ends its output with a line break, so the 44 encoded characters are
            // followed by "\n"; this same string is both passed to AESUtils and placed in the
            // envelope.
            String aesKey64 = Base64.encodeToString(sks.getEncoded(), Base64.DEFAULT);

            JniInterface.getInstance().getHeroName(hero);
            // From here on, log lines show the wrapper JSON rather than the caller's bare object.
            parmasOri = jsonObject.toString();

            // The wrapper text is encrypted under the fresh key by AESUtils.encryptAES2.
            String aesStr = AESUtils.encryptAES2(parmasOri, aesKey64);
            //用aesKey加密上报的数据
            JsonObject encyDataJson = new JsonObject();
            // The envelope pairs the Base64 key with the ciphertext under the names at
            // CONSTVALUE[273] and CONSTVALUE[274].
            encyDataJson.addProperty(Params.CONSTVALUE[273], aesKey64);
            encyDataJson.addProperty(Params.CONSTVALUE[274], aesStr);

            // gson serialises the two properties into the text that is RSA-encrypted next.
            String encyDataStr = encyDataJson.toString();

            // The whole envelope, key included, is RSA-encrypted with the public key from
            // JniInterface.getCep(), so the AES key is sent only inside the RSA output.
            byte[] encyData = RSAUtils.encryptByPublicKey(encyDataStr.getBytes(Params.CONSTVALUE[159].toUpperCase()), JniInterface.getInstance().getCep());

            // NO_WRAP keeps the result on one line because it is sent as a single form value; the
            // Base64 bytes are ASCII, so building a String with the default charset is exact.
            byte[] encodedData = Base64.encode(encyData, Base64.NO_WRAP);
            String encodedData64 = new String(encodedData);
            //rsa用cep加密

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            StringBuffer urlPostfix = new StringBuffer();

            // The form body has one field, named by CONSTVALUE[157], holding the Base64 RSA
            // output; URLEncoder then escapes its '+', '/' and '=' as %2B, %2F and %3D.
            HashMap<String, String> contentMap = new HashMap<>();
            contentMap.put(Params.CONSTVALUE[157], encodedData64);

            // contentMap always holds its one entry, so the body comes out as a single
            // "name=value&" pair.
            if (null != paramsObject) {
                Set<String> keySet = contentMap.keySet();
                for (String key : keySet) {
                    if(key.isEmpty()){
                        continue;
                    }

                    String newKey = URLEncoder.encode(key, Params.CONSTVALUE[159].toUpperCase());
                    String value = contentMap.get(key);
                    value = (value == null || TextUtils.isEmpty(value)) ? "" : value;
                    String newValue = URLEncoder.encode(value, Params.CONSTVALUE[159].toUpperCase());
                    urlPostfix.append(newKey + "=" + newValue + "&");
                }
            }

            // Same ASCII writeBytes as the other form posts; the body is that single
            // percent-encoded field.
            out.writeBytes(urlPostfix.toString());
            out.flush();
            out.close();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                // The reply body is returned as received; getDataByHisoka decodes text in its
                // RSA-then-AES envelope format.
                codeInfor = getCodeInfor(200, baos.toString(), url, urlPostfix.toString(), parmasOri);
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, urlPostfix.toString(), parmasOri);
            }
        } catch (Exception e) {
            // Any failure in key generation, encryption or the exchange lands here; the logged
            // parameters are the wrapper text if it was already set, otherwise the caller's JSON.
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", parmasOri);
            } else {
                codeInfor = getCodeInfor(400, error, url, "", parmasOri);
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + parmasOri + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * @param url
     * @param paramsObject
     * @return JSONObject with status code and result
     */
    public static JSONObject connectServiceByVerse(String url, JSONObject paramsObject, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;

        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", paramsObject.toString());
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", paramsObject.toString());
                return codeInfor;
            }

            // add base
            JSONObject dataJson = new JSONObject();

            // The base fields match getHttpClient's set without serverId and sdkToken; idfa and
            // idfv are always sent empty.
            dataJson.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            dataJson.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            dataJson.put("bundleId", context.getPackageName());
            dataJson.put("packageVersion", GameHelp.getVersionName(context, false));
            dataJson.put(Params.CONSTVALUE[123], GameHelp.getOs());
            dataJson.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            dataJson.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            dataJson.put("model", GameHelp.getModel(context));
            dataJson.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            dataJson.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            dataJson.put("adId", GameHelp.getAdjustAdid(context));
            dataJson.put("idfa", "");
            dataJson.put("idfv", "");
            dataJson.put("imsi", GameHelp.getImsi(context));
            dataJson.put("sdkVersion", GameHelp.getSDKVersion());
            dataJson.put("isSimulate", GameHelp.getIsSimulate());

            // Gzip followed by Base64 makes the JSON header-safe text; \r and \n are removed
            // because DEFAULT Base64 inserts line breaks every 76 characters and an HTTP header
            // value must stay on one line.
            byte[] gzip = GZipUtil.compress(dataJson.toString(), "UTF-8");
            String encodedBase = Base64.encodeToString(gzip, Base64.DEFAULT);
            encodedBase = encodedBase.replaceAll("\r|\n", "");

            if (url.startsWith("https:")) {
                // The Verse builders receive the finished header value and never read the context,
                // so this method builds it; this overload sends no Authorization header.
                connection = getVerseHttpsClient(url, "POST", encodedBase, CONTENT_TYPE_JSON);
            } else {
                connection = getVerseHttpClient(url, "POST", encodedBase, CONTENT_TYPE_JSON);
            }

            // connect() fixes the headers set by the Verse builder, including the signature over
            // encodedBase.
            connection.connect();

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            // The body is paramsObject's JSON text in UTF-8, written after connect() as in
            // sendPostRequestByJson.
            out.write(paramsObject.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                // Parameters are logged as empty strings, so this request's body does not appear
                // in the log line.
                codeInfor = getCodeInfor(200, baos.toString(), url, "", "");
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                codeInfor = getCodeInfor(400, error, url, "", "");
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Only the URL identifies the failed call in this log line, since the parameter
                // part is always empty.
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + "" + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * @param url
     * @param paramsObject
     * @return JSONObject with status code and result
     */
    public static JSONObject connectServiceByVerse(String url, JSONObject paramsObject, String hisokaInformation, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;

        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", paramsObject.toString());
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", paramsObject.toString());
                return codeInfor;
            }

            // add base
            JSONObject dataJson = new JSONObject();

            // Same base fields as the three-argument overload; only the header builder called
            // below differs.
            dataJson.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            dataJson.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            dataJson.put("bundleId", context.getPackageName());
            dataJson.put("packageVersion", GameHelp.getVersionName(context, false));
            dataJson.put(Params.CONSTVALUE[123], GameHelp.getOs());
            dataJson.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            dataJson.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            dataJson.put("model", GameHelp.getModel(context));
            dataJson.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            dataJson.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            dataJson.put("adId", GameHelp.getAdjustAdid(context));
            dataJson.put("idfa", "");
            dataJson.put("idfv", "");
            dataJson.put("imsi", GameHelp.getImsi(context));
            dataJson.put("sdkVersion", GameHelp.getSDKVersion());
            dataJson.put("isSimulate", GameHelp.getIsSimulate());

            byte[] gzip = GZipUtil.compress(dataJson.toString(), "UTF-8");
            String encodedBase = Base64.encodeToString(gzip, Base64.DEFAULT);
            encodedBase = encodedBase.replaceAll("\r|\n", "");
            if (url.startsWith("https:")) {
                // hisokaInformation is forwarded to become the Authorization header value.
                connection = getVerseHttpsClient(url, "POST", encodedBase, hisokaInformation, CONTENT_TYPE_JSON);
            } else {
                connection = getVerseHttpClient(url, "POST", encodedBase, hisokaInformation, CONTENT_TYPE_JSON);
            }

            connection.connect();
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(paramsObject.toString().getBytes("UTF-8"));
            out.flush();
            out.close();

            // From here the flow matches the three-argument overload: only status 200 reads the
            // body.
            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                codeInfor = getCodeInfor(200, baos.toString(), url, "", "");
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                codeInfor = getCodeInfor(400, error, url, "", "");
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + "" + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * 组装请求信息JSONObject对象
     */
    public static JSONObject getCodeInfor(int statuscode, String result, String url, String finalPostData, String originparam) {
        // Builds a fresh object with the status under CONSTVALUE[26] and the text under
        // CONSTVALUE[27]; if a put fails the error is logged and a partly filled object is still
        // returned.
        JSONObject codeInfor = new JSONObject();
        try {
            codeInfor.put(Params.CONSTVALUE[26], statuscode);
            codeInfor.put(Params.CONSTVALUE[27], result);
        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getCodeInfor:" + e.toString());
        }
        // Every request outcome in this class passes through this log line, which carries the URL,
        // the original parameters and the full response text.
        LogHelper.out("HttpUrlConnection -", "url:" + url + ",oriParams:" + originparam + ",respCode:" + statuscode + ",result:" + result);

        return codeInfor;
    }

    /**
     * 解析返回的包裹
     */
    public static String getDataByHisoka(String input) {
        // Stays "" unless every step succeeds, so callers get "" for bad Base64, a failed RSA
        // decrypt, non-JSON plaintext, a missing "mp" or "mk" field, or an AES error.
        String result = "";
        try {
            //rsa用cdp解密得到 jsonStr: {mp:aeskey,mk:aesStr}
            byte[] encryptData = BaseServer.decode(input);
            // The input is decoded by BaseServer.decode and then RSA-decrypted with the key
            // returned by JniInterface.getCdp().
            byte[] decryptedData = RSAUtils.decryptByPrivateKey(encryptData,
                    JniInterface.getInstance().getCdp());
            // The decrypted bytes are read as UTF-8 JSON text.
            String jsonStr = new String(decryptedData, "UTF-8");

            //用mp解密mk
            JsonElement jsonElement = new JsonParser().parse(jsonStr);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // get returns null for a missing field and getAsString then throws; the catch turns
            // that into the empty result.
            String aesKey = jsonObject.get("mp").getAsString();
            String mk = jsonObject.get("mk").getAsString();

            // The key text from "mp" decrypts the ciphertext from "mk" through
            // AESUtils.decryptAES2.
            result = AESUtils.decryptAES2(mk, aesKey);

            // The decrypted plaintext is written to the log.
            LogHelper.out("ConnectionNet", "aesStrdecode解密:" + result);

        } catch (Exception e) {
            // Errors are printed and swallowed, so this method does not throw and hands back "" on
            // failure.
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 新建Url连接 token
     */
    public static HttpURLConnection getHttpClient(String dataUrl, String method, String connectionType, Context context) {
        // Returns a configured but unconnected connection, or null if anything from reading device
        // data to opening the URL throws.
        HttpURLConnection connection = null;

        try {
            // 地址和Header信息的拼接
            String finalPostData = "";
            // Body of the X-PT-BASE header, filled from the context and device helpers; a null
            // context fails at getPackageName and ends in a null return.
            JSONObject jsonBase = new JSONObject();
            jsonBase.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            jsonBase.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            jsonBase.put("bundleId", context.getPackageName());
            jsonBase.put("packageVersion", GameHelp.getVersionName(context, false));
            jsonBase.put(Params.CONSTVALUE[123], GameHelp.getOs());
            jsonBase.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            jsonBase.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            jsonBase.put("model", GameHelp.getModel(context));
            jsonBase.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            jsonBase.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            jsonBase.put("adId", GameHelp.getAdjustAdid(context));
            // serverId falls back to "" when KarmaSDK.mDataBean is null or has no zone id, so the
            // field is always present.
            if (KarmaSDK.mDataBean != null) {
                if (KarmaSDK.mDataBean.getZoneId() == null) {
                    jsonBase.put("serverId", "");
                } else {
                    jsonBase.put("serverId", KarmaSDK.mDataBean.getZoneId());
                }
            } else {
                jsonBase.put("serverId", "");
            }
            // sdkToken is read through GameUtils.getValuefromSP under key CONSTVALUE[12]; an empty
            // or missing value is sent as "".
            String tokenRemote = GameUtils.getValuefromSP(context, Params.CONSTVALUE[12]);
            if (TextUtils.isEmpty(tokenRemote)) {
                jsonBase.put("sdkToken", "");
            } else {
                jsonBase.put("sdkToken", tokenRemote);
            }
            jsonBase.put("idfa", "");
            jsonBase.put("idfv", "");
            jsonBase.put("imsi", GameHelp.getImsi(context));
            jsonBase.put("sdkVersion", GameHelp.getSDKVersion());
            jsonBase.put("isSimulate", GameHelp.getIsSimulate());

            finalPostData = jsonBase.toString();

            // The base JSON is gzip-compressed and Base64-encoded for the X-PT-BASE header; the
            // line breaks DEFAULT Base64 adds every 76 characters are stripped because a header
            // value must be a single line.
            byte[] gzip = GZipUtil.compress(finalPostData, "UTF-8");
            String encodedBase = Base64.encodeToString(gzip, Base64.DEFAULT);
            encodedBase = encodedBase.replaceAll("\r|\n", "");

            //如果是列表信息接口，或数据上报接口
            if (dataUrl.endsWith("/data/listen")
                    || dataUrl.endsWith("/data/reports/app.json")) {
            }

            // A single millisecond timestamp is sent as X-PT-TS and also mixed into the signature,
            // so both must come from this one value.
            String tagTime = System.currentTimeMillis() + "";
            URL url = new URL(dataUrl);

            // openConnection does not contact the server; the request methods call connect()
            // later.
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts are both 60000 ms; a read timeout surfaces as
            // SocketTimeoutException, which the request methods map to 408.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            // Must be set before connect(); an unsupported method name throws ProtocolException,
            // which makes this method return null.
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            // Output is enabled only for POST; the GET requests in this class never write a body.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            // Caching is off, so each call goes to the network rather than reusing a stored
            // response.
            connection.setUseCaches(false);

            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Charset", "UTF-8");
            // Every caller in this class passes one of the two content-type constants.
            connection.setRequestProperty("Content-Type", connectionType);

            connection.setRequestProperty("crypt-type", "1");
            connection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            connection.setRequestProperty("X-PT-BASE", encodedBase);
            connection.setRequestProperty("X-PT-TS", tagTime);

            // The signature is the MD5 hex of "base_timestamp_userKey": base "B", timestamp "T"
            // and user key "K" sign the text "B_T_K", so changing X-PT-BASE or X-PT-TS without
            // recomputing it leaves the pair out of step.
            String signData = String.format("%s_%s_%s", encodedBase, tagTime, GameHelp.getUserKey());
            String signDataMd5 = MD5Util.md5Hex(signData);

            connection.setRequestProperty("X-PT-SIGN", signDataMd5);
            // appId and channelId headers are read with a null context, unlike the body fields
            // above, which use the given one.
            connection.setRequestProperty("appId", GameHelp.getAppId(null));
            connection.setRequestProperty("channelId", GameHelp.getChannelId(null));
            LogHelper.out(dataUrl, "网络类型" + connectionType);

        } catch (Exception e) {
            // Any failure is logged and turned into a null return; callers notice it only when
            // their connect() call throws.
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            connection = null;
        }

        return connection;
    }

    /**
     * 新建Https Url连接
     *
     * @param dataUrl
     * @param method
     * @param connectionType
     * @param context
     * @return
     */
    public static HttpsURLConnection getHttpsClient(String dataUrl, String method, String connectionType, Context context) {
        // Builds the same base header, timestamp and signature as getHttpClient, returned as
        // HttpsURLConnection and not yet connected.
        HttpsURLConnection connection = null;

        try {
            // 地址和Header信息的拼接
            String finalPostData = "";
            JSONObject jsonBase = new JSONObject();
            jsonBase.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            jsonBase.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            jsonBase.put("bundleId", context.getPackageName());
            jsonBase.put("packageVersion", GameHelp.getVersionName(context, false));
            jsonBase.put(Params.CONSTVALUE[123], GameHelp.getOs());
            jsonBase.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            jsonBase.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            jsonBase.put("model", GameHelp.getModel(context));
            jsonBase.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            jsonBase.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            jsonBase.put("adId", GameHelp.getAdjustAdid(context));

            jsonBase.put("idfa", "");
            jsonBase.put("idfv", "");

            if (KarmaSDK.mDataBean != null) {
                if (KarmaSDK.mDataBean.getZoneId() == null) {
                    jsonBase.put("serverId", "");
                } else {
                    jsonBase.put("serverId", KarmaSDK.mDataBean.getZoneId());
                }
            } else {
                jsonBase.put("serverId", "");
            }

            String tokenRemote = GameUtils.getValuefromSP(context, Params.CONSTVALUE[12]);
            if (TextUtils.isEmpty(tokenRemote)) {
                jsonBase.put("sdkToken", "");
            } else {
                jsonBase.put("sdkToken", tokenRemote);
            }

            jsonBase.put("imsi", GameHelp.getImsi(context));
            jsonBase.put("sdkVersion", GameHelp.getSDKVersion());
            jsonBase.put("isSimulate", GameHelp.getIsSimulate());

            finalPostData = jsonBase.toString();

            byte[] gzip = GZipUtil.compress(finalPostData, "UTF-8");
            String encodedBase = Base64.encodeToString(gzip, Base64.DEFAULT);
            encodedBase = encodedBase.replaceAll("\r|\n", "");

            //如果是列表信息接口，或数据上报接口
            if (dataUrl.endsWith("/data/listen")
                    || dataUrl.endsWith("/data/reports/app.json")) {
            }

            String tagTime = System.currentTimeMillis() + "";
            URL url = new URL(dataUrl);

            // The cast needs an https URL; any other scheme throws a ClassCastException that ends
            // in a null return.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.setRequestMethod(method);

            connection.setDoInput(true);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            connection.setUseCaches(false);

            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", connectionType);

            connection.setRequestProperty("crypt-type", "1");
            connection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            connection.setRequestProperty("X-PT-BASE", encodedBase);
            connection.setRequestProperty("X-PT-TS", tagTime);

            String signData = String.format("%s_%s_%s", encodedBase, tagTime, GameHelp.getUserKey());
            String signDataMd5 = MD5Util.md5Hex(signData);

            connection.setRequestProperty("X-PT-SIGN", signDataMd5);

            // Only JSON requests get an Accept header; getHttpClient sends none.
            if (connectionType.equals(CONTENT_TYPE_JSON)) {
                connection.setRequestProperty("Accept", "application/json");
            }

            LogHelper.out(dataUrl, "网络类型" + connectionType);

            connection.setRequestProperty("appId", GameHelp.getAppId(null));
            connection.setRequestProperty("channelId", GameHelp.getChannelId(null));

        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            connection = null;
        }

        return connection;
    }

    /**
     * 新建Url连接 Verse
     *
     * @param dataUrl
     * @param method
     * @return
     */
    public static HttpURLConnection getVerseHttpClient(String dataUrl, String method, String encodedBase, String connectionType) {
        // Needs no context: the caller passes encodedBase already compressed and encoded, and this
        // method adds only the timestamp, signature and device headers.
        HttpURLConnection connection = null;

        try {

            //如果是列表信息接口，或数据上报接口
            if (dataUrl.endsWith("/data/listen")
                    || dataUrl.endsWith("/data/reports/app.json")) {
            }

            // The timestamp is taken when the connection is configured, not when it later
            // connects.
            String tagTime = System.currentTimeMillis() + "";
            URL url = new URL(dataUrl);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.setRequestMethod(method);

            connection.setDoInput(true);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);

            // Content-Type is sent only for JSON, as plain "application/json" without a charset;
            // for any other type this method sets no Content-Type header.
            if (connectionType.equals(CONTENT_TYPE_JSON)) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            // No Charset, crypt-type, appId or channelId headers are added on this path.
            connection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            connection.setRequestProperty("X-PT-BASE", encodedBase);
            connection.setRequestProperty("X-PT-TS", tagTime);

            // Signed exactly as in getHttpClient, over the caller's encodedBase.
            String signData = String.format("%s_%s_%s", encodedBase, tagTime, GameHelp.getUserKey());
            String signDataMd5 = MD5Util.md5Hex(signData);

            connection.setRequestProperty("X-PT-SIGN", signDataMd5);
            LogHelper.out(dataUrl, "网络类型" + connectionType);

        } catch (Exception e) {
            // A failure here also yields null, which the request method reports as 400 once its
            // connect() call throws.
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            connection = null;
        }

        return connection;
    }

    /**
     * 新建Https Url连接 Verse
     *
     * @param dataUrl
     * @param method
     * @return
     */
    public static HttpsURLConnection getVerseHttpsClient(String dataUrl, String method, String encodedBase, String connectionType) {
        // HTTPS counterpart of getVerseHttpClient with identical headers; a non-https URL fails
        // the cast and yields null.
        HttpsURLConnection connection = null;

        try {

            //如果是列表信息接口，或数据上报接口
            if (dataUrl.endsWith("/data/listen")
                    || dataUrl.endsWith("/data/reports/app.json")) {
            }

            String tagTime = System.currentTimeMillis() + "";
            URL url = new URL(dataUrl);

            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.setRequestMethod(method);

            connection.setDoInput(true);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);

            if (connectionType.equals(CONTENT_TYPE_JSON)) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            connection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            connection.setRequestProperty("X-PT-BASE", encodedBase);
            connection.setRequestProperty("X-PT-TS", tagTime);

            String signData = String.format("%s_%s_%s", encodedBase, tagTime, GameHelp.getUserKey());
            String signDataMd5 = MD5Util.md5Hex(signData);

            connection.setRequestProperty("X-PT-SIGN", signDataMd5);

            LogHelper.out(dataUrl, "网络类型" + connectionType);

        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            connection = null;
        }

        return connection;
    }

    /**
     * GET variant of the Verse request: builds the same base header value, sends no body, and
     * returns the usual status object with nothing logged as parameters.
     */
    public static JSONObject connectServiceByVerse(String url, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        String parmasOri = "";

        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", parmasOri);
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", parmasOri);
                return codeInfor;
            }

            // Same fields as the POST overloads, without serverId and sdkToken.
            JSONObject dataJson = new JSONObject();

            dataJson.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            dataJson.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            dataJson.put("bundleId", context.getPackageName());
            dataJson.put("packageVersion", GameHelp.getVersionName(context, false));
            dataJson.put(Params.CONSTVALUE[123], GameHelp.getOs());
            dataJson.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            dataJson.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            dataJson.put("model", GameHelp.getModel(context));
            dataJson.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            dataJson.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            dataJson.put("adId", GameHelp.getAdjustAdid(context));

            dataJson.put("idfa", "");
            dataJson.put("idfv", "");

            dataJson.put("imsi", GameHelp.getImsi(context));
            dataJson.put("sdkVersion", GameHelp.getSDKVersion());
            dataJson.put("isSimulate", GameHelp.getIsSimulate());

            byte[] gzip = GZipUtil.compress(dataJson.toString(), "UTF-8");
            String encodedBase = Base64.encodeToString(gzip, Base64.DEFAULT);
            // The header value must be one line, so all line breaks are removed.
            encodedBase = encodedBase.replaceAll("\r|\n", "");

            if (url.startsWith("https:")) {
                // With GET the Verse builder leaves output disabled, matching the absence of a
                // body here.
                connection = getVerseHttpsClient(url, "GET", encodedBase, CONTENT_TYPE_JSON);
            } else {
                connection = getVerseHttpClient(url, "GET", encodedBase, CONTENT_TYPE_JSON);
            }

            connection.connect();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                // Only a 200 reply is read; anything else returns its code with the fixed
                // CONSTVALUE[245] text.
                codeInfor = getCodeInfor(200, baos.toString(), url, "", "");
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                codeInfor = getCodeInfor(400, error, url, "", "");
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + "" + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * Same GET as the two-argument overload, with hisokaInformation sent as the Authorization
     * header.
     */
    public static JSONObject connectServiceByVerse(String url, String hisokaInformation, Context context) {
        HttpURLConnection connection = null;
        JSONObject codeInfor = null;
        String parmasOri = "";

        try {
            if (context == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[243], url, "", parmasOri);
                return codeInfor;
            }
            if (url == null) {
                codeInfor = getCodeInfor(400, Params.CONSTVALUE[244], url, "", parmasOri);
                return codeInfor;
            }

            JSONObject dataJson = new JSONObject();

            dataJson.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            dataJson.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            dataJson.put("bundleId", context.getPackageName());
            dataJson.put("packageVersion", GameHelp.getVersionName(context, false));
            dataJson.put(Params.CONSTVALUE[123], GameHelp.getOs());
            dataJson.put(Params.CONSTVALUE[107], GameHelp.getOsVersion(context));
            dataJson.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
            dataJson.put("model", GameHelp.getModel(context));
            dataJson.put(Params.CONSTVALUE[122], GameHelp.getNetWork(context));
            dataJson.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
            dataJson.put("adId", GameHelp.getAdjustAdid(context));

            dataJson.put("idfa", "");
            dataJson.put("idfv", "");

            dataJson.put("imsi", GameHelp.getImsi(context));
            dataJson.put("sdkVersion", GameHelp.getSDKVersion());
            dataJson.put("isSimulate", GameHelp.getIsSimulate());

            byte[] gzip = GZipUtil.compress(dataJson.toString(), "UTF-8");
            String encodedBase = Base64.encodeToString(gzip, Base64.DEFAULT);
            encodedBase = encodedBase.replaceAll("\r|\n", "");

            if (url.startsWith("https:")) {
                // The five-argument builder adds Authorization on top of the usual signed headers.
                connection = getVerseHttpsClient(url, "GET", encodedBase, hisokaInformation, CONTENT_TYPE_JSON);
            } else {
                connection = getVerseHttpClient(url, "GET", encodedBase, hisokaInformation, CONTENT_TYPE_JSON);
            }

            connection.connect();

            int respCode = connection.getResponseCode();

            if (respCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();

                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = bis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }

                is.close();
                bis.close();

                codeInfor = getCodeInfor(200, baos.toString(), url, "", "");
            } else {
                codeInfor = getCodeInfor(respCode, Params.CONSTVALUE[245], url, "", "");
            }
        } catch (Exception e) {
            String error = e.toString();
            if (error.contains("TimeoutException")) {
                codeInfor = getCodeInfor(408, Params.CONSTVALUE[23], url, "", "");
            } else {
                codeInfor = getCodeInfor(400, error, url, "", "");
            }
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogHelper.exceptionOut("ConnectionNet-connectService:" + "url:" + url + ",parmasOri=[" + "" + "],exception:" + e.toString());
            }
        }
        return codeInfor;

    }

    /**
     * Same configuration as the four-argument getVerseHttpClient, plus an Authorization header
     * carrying hisokaInformation.
     */
    public static HttpURLConnection getVerseHttpClient(String dataUrl, String method, String encodedBase, String hisokaInformation, String connectionType) {
        HttpURLConnection connection = null;

        try {
            String tagTime = System.currentTimeMillis() + "";
            URL url = new URL(dataUrl);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.setRequestMethod(method);

            connection.setDoInput(true);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);


            if (connectionType.equals(CONTENT_TYPE_JSON)) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            connection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            connection.setRequestProperty("X-PT-BASE", encodedBase);
            connection.setRequestProperty("X-PT-TS", tagTime);
            // The value is sent exactly as passed, with nothing added or checked.
            connection.setRequestProperty("Authorization", hisokaInformation);

            String signData = String.format("%s_%s_%s", encodedBase, tagTime, GameHelp.getUserKey());
            String signDataMd5 = MD5Util.md5Hex(signData);

            connection.setRequestProperty("X-PT-SIGN", signDataMd5);
            LogHelper.out(dataUrl, "网络类型" + connectionType);

        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            connection = null;
        }

        return connection;
    }

    /**
     * HTTPS twin of the five-argument getVerseHttpClient with the same headers; a non-https URL
     * fails the cast and returns null.
     */
    public static HttpsURLConnection getVerseHttpsClient(String dataUrl, String method, String encodedBase,
                                                         String hisokaInformation, String connectionType) {
        HttpsURLConnection connection = null;

        try {
            String tagTime = System.currentTimeMillis() + "";
            URL url = new URL(dataUrl);

            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.setRequestMethod(method);

            connection.setDoInput(true);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
            } else {
                connection.setDoOutput(false);
            }
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);

            if (connectionType.equals(CONTENT_TYPE_JSON)) {
                connection.setRequestProperty("Content-Type", "application/json");
            }

            connection.setRequestProperty("X-PT-DEVICE", GameHelp.getDeviceCode());
            connection.setRequestProperty("X-PT-BASE", encodedBase);
            connection.setRequestProperty("X-PT-TS", tagTime);
            connection.setRequestProperty("Authorization", hisokaInformation);

            String signData = String.format("%s_%s_%s", encodedBase, tagTime, GameHelp.getUserKey());
            String signDataMd5 = MD5Util.md5Hex(signData);

            connection.setRequestProperty("X-PT-SIGN", signDataMd5);

            LogHelper.out(dataUrl, "网络类型" + connectionType);

        } catch (Exception e) {
            LogHelper.exceptionOut("ConnectionNet-getNewClient:" + e.toString());
            // A null return here shows up in the calling request method as a 400 result once
            // connect() is attempted.
            connection = null;
        }

        return connection;
    }
}
