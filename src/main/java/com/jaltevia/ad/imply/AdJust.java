/*
 * Integrates the Adjust attribution SDK into the game's ad layer. initApplication loads event
 * tokens and app-secret values from a bundled properties asset into paramsMap and fields. It then
 * builds an AdjustConfig and starts the SDK once JniInterface reports ready, polling with a
 * one-minute CountDownTimer if it is not yet ready. Game events become Adjust events by looking up
 * their token in paramsMap. Attributions reach handleGS, which keeps the latest in the static attr
 * and uploads the Adjust device id to GSSDK once GSSDK.initResult is true. Invite codes from deep
 * links or attribution click labels go to the invite helpers, or are kept until the SDK can store
 * them.
 */
package com.jaltevia.ad.imply;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.BaseClass;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.InviteStatusBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.InviteUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.core.VerseInviteUtils;
import com.jaltevia.gs.GSSDK;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Static members (attr, the timers, the counters and the stashed invite fields) are shared by
 * every instance. The instance state (paramsMap, token, secret, environment) is only filled by
 * initApplication.
 */
public class AdJust extends BaseClass {

    /**
     * Set to true only at the end of initApp, after Adjust.onCreate has been called.
     */
    public boolean bInitApplication = false;
    /**
     * Maps lookup keys to Adjust event tokens and is filled by readParams. For example, an
     * AdjustLevelList entry "5#abc" is stored as "AdjustLevelList5" -> "abc", which trackEvent
     * finds for eventName "AdjustLevelList" with tag "5".
     */
    public HashMap<String, String> paramsMap = new HashMap<>();
    private static String TAG = "Adjust";
    private AdjustConfig config;
    /**
     * Assigned straight from AdjustAppToken with no "-1" filter, so it becomes null when the
     * property is absent.
     */
    private String token = "";
    /**
     * secretId and info1 to info4 stay 0 unless AdjustAppSign holds exactly five comma-separated
     * numbers. initApp passes them to setAppSecret in this order.
     */
    private long secretId = 0;
    private long info1 = 0;
    private long info2 = 0;
    private long info3 = 0;
    private long info4 = 0;
    /**
     * Static, though it is assigned through this in initApplication; initApp and the deep-link
     * listener read it.
     */
    private static Context applicationContext;
    /**
     * Stays production unless AdjustDebugMode is exactly "true", which switches it to sandbox.
     */
    private String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
    /**
     * Incremented once per non-null attribution callback. uploadGs stops uploading once the count
     * exceeds 1, so only the first callback uploads, along with any initAdSDK call made before
     * that callback.
     */
    public static int attributionCallbackCount = 0;
    /**
     * Runs for 60 seconds and ticks every 10 ms. On the first tick where GSSDK.initResult is true,
     * it cancels itself and uploads. If GSSDK never reports ready in that window, onFinish only
     * logs and nothing is uploaded.
     */
    static CountDownTimer timer = new CountDownTimer(1000 * 60, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (GSSDK.initResult) {
                System.out.println("Jaltevia :Adjust CountDownTimer is cancel");
                timer.cancel();
                // Uploads the static attr, which is the most recent attribution given to handleGS,
                // not necessarily the one that started the timer.
                uploadGs(attr);
            }
        }

        @Override
        public void onFinish() {
            System.out.println("Jaltevia :Adjust CountDownTimer is finish");
        }
    };

    private boolean bIsInitParams = false;

    private static AdjustAttribution attr;

    public static boolean bCountDownStart = false;

    /**
     * Set by applicationTimer when it cancels or finishes, and by nothing else. Together with
     * bCountDownStart it decides when handleGS stops starting timer.
     */
    public static boolean bCountDownFinishOrCancel = false;

    /**
     * Polls JniInterface init every 10 ms for up to 60 seconds and runs initApp on the first
     * success. If init never succeeds, onFinish only sets the flag and Adjust is not started on
     * this path.
     */
    CountDownTimer applicationTimer = new CountDownTimer(1000 * 60, 10) {
        @Override
        public void onTick(long millisUntilFinished) {

            if (JniInterface.getInstance().init()) {
                System.out.println("Jaltevia :Adjust application CountDownTimer is cancel");
                applicationTimer.cancel();

                // The flag is set before initApp so it is already true even if initApp throws.
                bCountDownFinishOrCancel = true;

                initApp();
            }
        }

        @Override
        public void onFinish() {
            bCountDownFinishOrCancel = true;

            System.out.println("Jaltevia :Adjust application CountDownTimer is finish");
        }
    };

    @Override
    public void initAdSDK(Activity activity) {
        System.out.println("Jaltevia :Adjust 初始化sdk"+Adjust.getAdid());

        // Stores and forwards the attribution the SDK already holds. A null attribution is
        // ignored, and this call does not change attributionCallbackCount.
        AdJust.handleGS(Adjust.getAttribution());
    }


    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onCreate(Activity activity) {
    }

    /**
     * Called at the end of each initApp run. It sends the AdjustOpenApp event through the
     * paramsMap lookup, and for app id 10008 it also sends a fixed token directly.
     */
    @Override
    public void firstOpenApp() {
        super.firstOpenApp();
        EventBean bean = new EventBean("AdjustOpenApp", "");
        trackEvent(bean);
        if (GameHelp.getAppId(null).equals("10008")) {

            trackEventByToken("jrbjlf");
        }
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        try {
            // A null payload throws here, and the exception is logged.
            System.out.println(TAG + "trackAdRevenue-source:" + source + ",payload:" + payload.toString());

            Adjust.trackAdRevenue(source, payload);
        } catch (Exception e) {
            LogHelper.exceptionOut("Adjust-trackAdRevenue:" + e.toString());
        }
    }

    /**
     * Builds the lookup key as eventName plus tag, or eventName alone when the tag is null or
     * empty. For example, "AdjustCompleteSeason" with tag "3" looks up "AdjustCompleteSeason3".
     * When no token is found, it logs and sends nothing.
     */
    @Override
    public void trackEvent(EventBean eventBean) {

        String eventName = eventBean.getEventName();
        String tag = eventBean.getTag();
        LogHelper.out(TAG, "eventName:" + eventName + ",tag:" + tag);

        String newEventName = eventName;

        if (tag != null && !TextUtils.isEmpty(tag)) {
            newEventName = eventName + tag;
        }

        String eventToken = paramsMap.get(newEventName);
        LogHelper.out(TAG, "eventToken:" + eventToken);

        if (eventToken != null && !TextUtils.isEmpty(eventToken)) {
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
        } else {
            LogHelper.out(TAG, "不存在" + eventName + "的token");
        }
    }

    /**
     * Sends the argument as the Adjust event token as is, bypassing paramsMap.
     */
    @Override
    public void trackEventByToken(String eventTokenKey) {

        AdjustEvent event = new AdjustEvent(eventTokenKey);
        Adjust.trackEvent(event);
    }

    /**
     * The context is stored and readParams runs before initApp, because initApp needs both the
     * context and the loaded token and secret. The cast requires that the context passed in is the
     * Application itself. The lifecycle callbacks forward activity resume and pause to Adjust.
     */
    @Override
    public void initApplication(Context applicationContext) {

        this.applicationContext = applicationContext;
        readParams(applicationContext);
        Application application = (Application) applicationContext;
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        System.out.println("Adjust Application线程：" + Thread.currentThread().getId());

        // When JniInterface is ready now, Adjust starts on the calling thread. Otherwise
        // applicationTimer retries for up to a minute.
        if (JniInterface.getInstance().init()) {
            initApp();
        } else {
            applicationTimer.start();
        }

    }

    @Deprecated
    public native AdjustConfig kurama(Context context);


    /**
     * Runs its body once per instance, guarded by bIsInitParams. Properties that are absent or
     * equal to "-1" are skipped. Any exception, such as a missing asset or a non-numeric
     * AdjustAppSign part, is logged and ends parsing early. The values read before that point are
     * kept, and bIsInitParams stays false, so a later call parses again.
     */
    private void readParams(Context context) {

        try {

            if (!bIsInitParams) {
                Properties props = new Properties();
                if (context != null) {
                    // try-with-resources closes the asset stream even when load throws.
                    try (InputStream in = context.getAssets().open("HisokaKuramaAssets")) {
                        props.load(in);
                    }

                    String value;
                    value = props.getProperty("AdjustStartNewUserGuide");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustStartNewUserGuide", value);
                    }

                    value = props.getProperty("AdjustInvite");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustInvite", value);
                    }

                    value = props.getProperty("AdjustViewVideo");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustViewVideo", value);
                    }

                    value = props.getProperty("AdjustCreateRole");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustCreateRole", value);
                    }

                    value = props.getProperty("AdjustJoinGroup");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustJoinGroup", value);
                    }

                    value = props.getProperty("AdjustOpenApp");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustOpenApp", value);
                    }

                    value = props.getProperty("AdjustStartPay");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustStartPay", value);
                    }

                    value = props.getProperty("AdjustLoadOver");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustLoadOver", value);
                    }

                    value = props.getProperty("AdjustBindFacebook");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustBindFacebook", value);
                    }
                    value = props.getProperty("AdjustFinishNewUserGuide");
                    if (value != null && !"-1".equals(value)) {
                        paramsMap.put("AdjustFinishNewUserGuide", value);
                    }

                    token = props.getProperty("AdjustAppToken");


                    value = props.getProperty("AdjustAppSign");
                    if (value != null && !"-1".equals(value)) {

                        // For example, "1,2,3,4,5" gives secretId 1 and info1 to info4 set to 2 to
                        // 5. Any other number of parts leaves all five values unchanged.
                        String[] split = value.split(",");
                        if (split.length == 5) {
                            secretId = Long.valueOf(split[0]);
                            info1 = Long.valueOf(split[1]);
                            info2 = Long.valueOf(split[2]);
                            info3 = Long.valueOf(split[3]);
                            info4 = Long.valueOf(split[4]);
                        }
                    }

                    //是否处于调试模式
                    value = props.getProperty("AdjustDebugMode");
                    if (value != null && "true".equals(value)) {
                        environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                    }
                    System.out.println("Jaltevia adjust environment:" + environment);

                    //系列列表
                    String[] split;
                    // Each list property has the form key#token,key#token. For example,
                    // "5#abc,10#def" adds "AdjustLevelList5" and "AdjustLevelList10". An item
                    // without exactly one '#' split is skipped.
                    value = props.getProperty("AdjustLevelList");
                    if (value != null && !"-1".equals(value)) {
                        split = value.split(",");
                        for (String tmp : split) {
                            String[] keyValue = tmp.split("#");
                            if (keyValue.length == 2) {
                                paramsMap.put("AdjustLevelList" + keyValue[0], keyValue[1]);
                            }
                        }
                    }
                    value = props.getProperty("AdjustActOverList");
                    if (value != null && !"-1".equals(value)) {
                        split = value.split(",");
                        for (String tmp : split) {
                            String[] keyValue = tmp.split("#");
                            if (keyValue.length == 2) {
                                paramsMap.put("AdjustActOverList" + keyValue[0], keyValue[1]);
                            }
                        }
                    }
                    value = props.getProperty("AdjustCastleLevelList");
                    if (value != null && !"-1".equals(value)) {
                        split = value.split(",");
                        for (String tmp : split) {
                            String[] keyValue = tmp.split("#");
                            if (keyValue.length == 2) {
                                paramsMap.put("AdjustCastleLevelList" + keyValue[0], keyValue[1]);
                            }
                        }
                    }

                    value = props.getProperty("AdjustCompleteSeason");
                    if (value != null && !"-1".equals(value)) {
                        split = value.split(",");
                        for (String tmp : split) {
                            String[] keyValue = tmp.split("#");
                            if (keyValue.length == 2) {
                                paramsMap.put("AdjustCompleteSeason" + keyValue[0], keyValue[1]);
                                System.out.println("Jaltevia adjust completeSeasonStr:" +keyValue[0]+","+keyValue[1]);
                            }
                        }
                    }
                    value = props.getProperty("AdjustFivestarHero");
                    if (value != null && !"-1".equals(value)) {
                        split = value.split(",");
                        for (String tmp : split) {
                            String[] keyValue = tmp.split("#");
                            if (keyValue.length == 2) {
                                paramsMap.put("AdjustFivestarHero" + keyValue[0], keyValue[1]);
                                System.out.println("Jaltevia adjust fivestarHeroStr:" +keyValue[0]+","+keyValue[1]);
                            }
                        }
                    }
                    // Set only after every property has parsed without an exception.
                    bIsInitParams = true;
                }
            }

        } catch (Exception e) {
            LogHelper.exceptionOut("GameHelp-getPropertiesValue:" + e.toString());
        }
    }


    /**
     * Builds the config from token, environment and the five secret values, and registers the
     * attribution, deep-link and tracking listeners before Adjust.onCreate. Listeners registered
     * after onCreate would not be part of the config the SDK started with. It then marks the
     * instance initialised and sends the open-app event.
     */
    private void initApp() {

        //Adjust
        config = new AdjustConfig(applicationContext, token, environment);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {

                // Null attributions neither count toward attributionCallbackCount nor reach handleGS.
                if (adjustAttribution != null) {

                    AdJust.attributionCallbackCount++;
                    System.out.println("Jaltevia :Adjust收到归因回调" + adjustAttribution);

                    AdJust.handleGS(adjustAttribution);

                }

            }
        });
        //deeplink
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            // Reads the invitecode query parameter, which may be null. If KarmaSDK has a context,
            // the code is handled now, with the VerseInviteUtils helper for app id 10020 and
            // InviteUtils otherwise. If there is no context but the SDK is initialised, it is
            // saved with origin 2. Otherwise it is stashed in the static fields for initTimer.
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {

                if (uri != null) {

                    try {
                        System.out.println("Jaltevia AdjustListen Uri:"+uri.toString());
                        String inviteCode = uri.getQueryParameter("invitecode");
                        System.out.println("Jaltevia AdjustListen invitecode:"+inviteCode);
                        Context con = null;
                        if ((con = KarmaSDK.getInstance().getContext()) != null) {
                            if (GameHelp.getAppId(null).equals("10020")) {
                                System.out.println("Jaltevia onNewIntent invitecode55555555" + GameHelp.getAppId(null));
                                VerseInviteUtils.handleInviteCode(inviteCode, con, 2);
                            } else {
                                System.out.println("Jaltevia onNewIntent invitecodeqqqqqqq" + GameHelp.getAppId(null));
                                InviteUtils.handleInviteCode(inviteCode, con, 2);
                            }
                        } else {
                            if (KarmaSDK.getInstance().isbSdkInit()) {
                                System.out.println("Jaltevia onNewIntent invitecode2222:" + inviteCode);
                                saveSP(applicationContext, new InviteStatusBean(inviteCode, 2));
                            } else {
                                tmpInviteCode = inviteCode;
                                tmpInviteOri = 2;
                                // initTimer becomes null after its first success, so later codes
                                // in this state are only stashed and no timer runs.
                                if (initTimer != null)
                                    initTimer.start();
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.exceptionOut(e.toString());
                    }
                }
                // Returning false tells the Adjust SDK not to open the deep link itself.
                return false;
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                System.out.println(TAG + "track success:" + eventSuccessResponseData.toString());
            }
        });
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                System.out.println(TAG + "track fail:" + eventFailureResponseData.toString());
            }
        });

        // saveAdid runs both before and after Adjust.onCreate. Each run writes only when the adid
        // is non-empty and KarmaSDK has a context.
        saveAdid();
        Adjust.onCreate(config);

        saveAdid();
        bInitApplication = true;
        firstOpenApp();
    }

    /**
     * Writes the Adjust adid to shared preferences under a key and value built from
     * Params.CONSTVALUE entries. uploadGs performs the same write.
     */
    private void saveAdid() {

        try {
            String adid = Adjust.getAdid();
            System.out.println("Jaltevia:获取AdjustAdid:" + adid);
            Context context = KarmaSDK.getInstance().getContext();
            if (!TextUtils.isEmpty(adid) && context != null) {
                GameUtils.setValueforSPByFile(context,
                        Params.CONSTVALUE[71] + Params.CONSTVALUE[223],
                        Params.CONSTVALUE[223] + Params.CONSTVALUE[4] + adid);
            }
        } catch (Exception e) {
            System.out.println("Jaltevia: exception");
            e.printStackTrace();
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * Forwards activity resume and pause to Adjust so session time follows the foreground
     * activity. The other callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }
    }

    /**
     * Skips everything once more than one callback has been counted. A click label that passes the
     * invite-code check is handled like a deep-link invite code. The adid is then sent to GSSDK as
     * {"adjust":{"adid":...}} and saved to preferences. Exceptions are logged.
     */
    private static void uploadGs(AdjustAttribution attr) {
        try {

            // For example, the first callback makes the count 1 and uploads, while a second
            // callback makes it 2 and returns here. An initAdSDK call before any callback sees 0
            // and uploads.
            if (attributionCallbackCount > 1) {
                System.out.println("Jaltevia :多次回调无需上报");
                return;
            }
            System.out.println("Jaltevia :Adjust upload gs11" + attr.clickLabel);
            String adid = Adjust.getAdid();
            LogHelper.out("adjust-", attr.toString());
            String clickLabel = attr.clickLabel;
            if (clickLabel != null && GameUtils.isInviteCodeLegal(clickLabel)) {
                Context con = null;
                if ((con = KarmaSDK.getInstance().getContext()) != null) {
                    if (GameHelp.getAppId(null).equals("10020")) {
                        System.out.println("Jaltevia onNewIntent invitecode88888888" + GameHelp.getAppId(null));
                        VerseInviteUtils.handleInviteCode(clickLabel, con, 2);
                    } else {
                        System.out.println("Jaltevia onNewIntent invitecode9999999" + GameHelp.getAppId(null));
                        InviteUtils.handleInviteCode(clickLabel, con, 2);
                    }
                }
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("adid", adid);

            JsonObject data = new JsonObject();
            data.add("adjust", obj);
            GSSDK.setAdDeviceIdList(data);

            Context context = KarmaSDK.getInstance().getContext();

            if (!TextUtils.isEmpty(adid) && context != null) {
                GameUtils.setValueforSPByFile(context,
                        Params.CONSTVALUE[71] + Params.CONSTVALUE[223],
                        Params.CONSTVALUE[223] + Params.CONSTVALUE[4] + adid);
            }

        } catch (Exception e) {
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * Ignores null. Otherwise it keeps the attribution, passes its adid to send37Track, and
     * uploads now if GSSDK is ready, or starts timer to wait for it.
     */
    public static void handleGS(AdjustAttribution attr) {
        System.out.println("Jaltevia :开始handleGS");
        if (attr != null) {

            AdJust.attr = attr;
            send37Track(attr.adid);
            if (GSSDK.initResult) {
                uploadGs(attr);
            } else {
                // Returns early only after an earlier call has started timer and applicationTimer
                // has already cancelled or finished.
                if (bCountDownStart && bCountDownFinishOrCancel) {
                    return;
                }
                bCountDownStart = true;
                timer.start();
            }

        }
    }

    /**
     * Polls KarmaSDK's init state every 10 ms for up to 60 seconds. On success it saves the
     * stashed invite code and origin with the KarmaSDK context, then cancels and nulls itself so
     * it acts at most once.
     */
    static CountDownTimer initTimer = new CountDownTimer(1000 * 60, 10) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (KarmaSDK.getInstance().isbSdkInit()) {
                    System.out.println("Jaltevia :invite friend CountDownTimer is cancel");
                    AdJust.saveSP(KarmaSDK.getInstance().getContext(), new InviteStatusBean(tmpInviteCode, tmpInviteOri));
                    initTimer.cancel();

                    initTimer = null;
                }
            } catch (Exception e) {
                LogHelper.exceptionOut(e.toString());
            }
        }

        @Override
        public void onFinish() {
            System.out.println("Jaltevia :invite friend CountDownTimer is finish");
        }
    };

    /**
     * Origin 2 writes "INVITE_FRIEND-<code>&&0" to KarmaInviteAdjust only when no value is stored
     * yet, so the first saved code is kept. Origin 1 writes to KarmaInviteWeb every time,
     * replacing the old value. Other origins do nothing. For example, code "AB12" is stored as
     * "INVITE_FRIEND-AB12&&0".
     */
    private static void saveSP(Context context, InviteStatusBean inviteBean) {

        try {
            int ori = inviteBean.getOri();
            String value = inviteBean.getInviteCode();
            if (ori == 2) {
                System.out.println("Jaltevia:adjust deeplink has save");
                if (TextUtils.isEmpty(GameUtils.getValuefromSpByFile(context, "KarmaInviteAdjust", "INVITE_FRIEND")))
                    GameUtils.setValueforSPByFileByAlltime(context, "KarmaInviteAdjust", "INVITE_FRIEND-" + value + "&&" + 0);
            } else if (ori == 1) {
                System.out.println("Jaltevia:web has save");
                GameUtils.setValueforSPByFileByAlltime(context, "KarmaInviteWeb", "INVITE_FRIEND-" + value + "&&" + 0);
                System.out.println("Jaltevia:web is OK");
            }
        } catch (Exception e) {
            System.out.println("Jaltevia: exception");
            e.printStackTrace();
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * Hold a deep-link invite code and its origin until initTimer can store them. They stay "" and
     * 0 until the deep-link listener assigns them.
     */
    private static String tmpInviteCode = "";
    private static int tmpInviteOri = 0;

    /**
     * Only for app ids 10010 and 10012, it looks up send37TrackInit(String) on the named activity
     * class by reflection. It invokes the method with a null receiver, which works only if the
     * method is static. A missing class returns null from getClazz and is skipped. A missing
     * method throws from getMethod and is logged.
     */
    public static void send37Track(String adid) {
        try {
            if (GameHelp.getAppId(null).equals("10010") || GameHelp.getAppId(null).equals("10012")) {
                Class clazz = GameUtils.getClazz("com.dravavia.rollthedice.UnityPlayerActivity");
                if (clazz != null) {
                    Method methodUpload = clazz.getMethod("send37TrackInit", String.class);
                    if (methodUpload != null) {
                        methodUpload.invoke(null, adid);
                    }
                }
            }

        } catch (Exception e) {
            LogHelper.exceptionOut("send37Track()" + e.toString());
        }
    }


}
