/*
 * Supports the payment flow. openActivity makes the given order the SDK's current order and passes
 * it to the started activity as an extra. getUserOrderNumber reads that current order back, posts
 * its user, product, amount and currency with the app ids to the order endpoint, and turns the
 * answer into a KarmaOrderBean. The current order must therefore be set before an order id is
 * requested. Google Play setup and teardown go to PayUtils.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.pay.util.PayUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class KarmaUtils {

    /* the backend path that makes an order id */
    private static final String ORDER_PATH = "sdk/android/v1/pay/order.json";

    /**
     * Starts one of the SDK's activities with the order to pay (which becomes the SDK's current order).
     */
    public static void openActivity(Activity activity, Class<?> cls, String clientId, String clientSecret, UserOrder order) {
        Intent intent = new Intent(activity, cls);
        // A null order starts the activity without the extra and leaves the current order as it
        // was.
        if (order != null) {
            KarmaSDK.getInstance().setUserOrder(order);
            intent.putExtra(Params.CONSTVALUE[70], order);
        }
        activity.startActivity(intent);
    }

    public static void openVerseActivity(Activity activity, Class<?> cls, String clientId, String clientSecret, UserOrder order) {
        openActivity(activity, cls, clientId, clientSecret, order);
    }

    /**
     * The product sn that the game's payload (markMsg, a JSON object) names; "" without one.
     */
    public static String getProductSnByMarkMsg(UserOrder order) {
        try {
            // A markMsg that is null or not a JSON object throws and yields "". A JSON object
            // without the key also yields "".
            return new JSONObject(order.getMarkMsg()).optString(Params.CONSTVALUE[294]);
        } catch (Exception e) {
            return "";
        }
    }

    public static void initGooglePriceList() {
        PayUtils.initInAppEnvironment(KarmaSDK.getInstance().getContext());
    }

    /**
     * Asks the backend for an order id for the SDK's current order; runs on the caller's thread.
     */
    public static KarmaOrderBean getUserOrderNumber() {
        try {
            Context context = KarmaSDK.getInstance().getContext();
            // With no current order the next line throws, and the method returns null. Callers get
            // null on any exception and a bean otherwise.
            UserOrder order = KarmaSDK.getInstance().getUserOrder();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(Params.CONSTVALUE[21], order.getUserId());
            params.put("productId", order.getProductId());
            // The amount is sent as its decimal string.
            params.put(Params.CONSTVALUE[14], String.valueOf(order.getAmount()));
            params.put(Params.CONSTVALUE[43], order.getCurrency());
            params.put(Params.CONSTVALUE[31], GameHelp.getAppId(context));
            params.put(Params.CONSTVALUE[41], GameHelp.getCpId(context));
            params.put(Params.CONSTVALUE[36], GameHelp.getChannelId(context));
            JSONObject jo = ConnectionNet.connectService(GameHelp.getUserUrl() + ORDER_PATH, params, context);
            int status = jo.optInt(Params.CONSTVALUE[26]);
            // On a transport failure the bean carries the status and the raw body as its message,
            // with no order id.
            if (status != 200) {
                return new KarmaOrderBean(status, jo.optString(Params.CONSTVALUE[27]), null);
            }
            JSONObject answer = new JSONObject(jo.optString(Params.CONSTVALUE[27]));
            JSONObject data = answer.optJSONObject(Params.CONSTVALUE[157]);
            // The bean carries the backend's own code, so an HTTP 200 answer can still hold a
            // failing code. The order id is null when the data object or its key is missing, so
            // callers must check both the code and the id.
            return new KarmaOrderBean(answer.optInt(Params.CONSTVALUE[74]), answer.optString(Params.CONSTVALUE[214]),
                    data == null ? null : data.optString(Params.CONSTVALUE[62], null));
        } catch (Exception e) {
            LogHelper.exceptionOut("KarmaUtils-getUserOrderNumber:" + e.toString());
            return null;
        }
    }

    public static void disconnectGpService() {
        // Releases the Google Play connection through PayUtils.
        PayUtils.dispose();
    }
}
