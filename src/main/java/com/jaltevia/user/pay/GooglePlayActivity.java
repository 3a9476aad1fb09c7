/*
 * Runs one Google Play purchase as a chain of steps inside an activity that ignores the back key:
 * connect the billing client, report and acknowledge leftover INAPP and SUBS purchases, get a
 * platform order id when the order needs one, look up the product's SkuDetails, then launch the
 * billing flow. Each step puts a GPTaskRunnable tagged with its step name into mCurrentRunnble and
 * passes it to executeServiceRequest. finishStep marks the step done in stepResMap and starts the
 * next step. Failures go through retryCurrentStep and checkRetryTimes, which rerun the held
 * runnable after a delay until a per-step limit is reached, and most failures end in
 * handlePayResult, which notifies CallbackHisoka and disposes the client.
 */
package com.jaltevia.user.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.bean.KarmaOrderBean;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.pay.util.PayUtils;
import com.jaltevia.user.util.GPTaskRunnable;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.view.BaseKarmaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener because every BillingClient this class builds registers the
 * activity itself as listener, so the outcome of launchBillingFlow arrives in onPurchasesUpdated
 * on this instance.
 */
public class GooglePlayActivity extends BaseKarmaActivity implements PurchasesUpdatedListener {

    /**
     * Prefix for every LogHelper and System.out line in this class, so one purchase's trace can be
     * filtered as a whole.
     */
    private String TAG = "GooglePlayActivityV4 -- ";
    /**
     * Assigned only after the order is found in onCreate; used as the builder context and as the
     * activity passed to launchBillingFlow.
     */
    private Activity mActivity;
    /* 当前需要支付信息 */
    private UserOrder mInfor;

    /* 当前要支付的商品详情 */
    private SkuDetails mCurrentPaySku = null;
    /* 整个流程执行完毕拿到的payinfo */
    private String mPayInfoStr = null;
    /* 整个流程执行完毕拿到的谷歌的订单号 */
    private String mChannelTransId = null;
    /**
     * Set in consumeAfterPay from the first returned purchase; handlePayResult reads its original
     * JSON on success to choose the funnel status, and skips that report while it is still null.
     */
    private Purchase mCurrentPurchase = null;

    /**
     * Built in onCreate, rebuilt by executeServiceRequest when null, and set to null by dispose;
     * step code checks it for null before each call because dispose can run while worker threads
     * are still active.
     */
    private BillingClient billingClient = null;
    /**
     * True only after onBillingSetupFinished gets an OK result and false after a disconnect;
     * executeServiceRequest uses it to choose between running the runnable now and connecting
     * first.
     */
    private boolean isServiceConnected;
    /**
     * Time and token of the purchase handled in consumeAfterPay; they are sent only with the
     * Success funnel event, and the time also forms the transId of orders that have no platform
     * order.
     */
    private long mPurchaseSucTime = 0;
    private String mPurchaseSucToken = "";

    /* 当前失败原因 */
    private int mCurrentErrorCode;
    /**
     * retryCurrentStep and createNewTransId write these before they schedule a retry, so when a
     * step runs out of retries checkRetryTimes reports the last failure seen, not a generic one.
     */
    private String mCurrentErrorMsg;

    /* 各步骤的重试次数 */
    private int mTotalRetryTimes = 0;
    /**
     * Raised by checkRetryTimes(true) and compared with getGPRetryTimes in retryCurrentStep, so
     * disconnect retries share one budget across all steps.
     */
    private int mDisConnectTimes = 0;
    /**
     * Per-step retry counters that checkRetryTimes compares with getGPRetryTimes; the launch step
     * has no counter, so it is never retried through this path.
     */
    private int mInitTimes = 0;
    private int mQueryPurchaseTimes = 0;
    private int mGetTransIdTimes = 0;
    private int mQuerySkuDetailTimes = 0;

    /* 允许更新支付流程 */
    private boolean isPaying = true;
    /**
     * The one pending step: each step method replaces it, the connection listener and retry timers
     * rerun whatever it holds when they fire, and finishStep switches on its step tag to choose
     * the next step.
     */
    private GPTaskRunnable mCurrentRunnble = null;

    /**
     * Completion flag per step name, seeded to false in onCreate; every get is unboxed to boolean,
     * so reading a key that was never seeded would throw NullPointerException.
     */
    private HashMap<String, Boolean> stepResMap = new HashMap<>();
    /**
     * In-progress guards: a runnable sets its flag when it starts work, and finishStep or the
     * failure path clears it, so a second run from a timer or listener while work is pending
     * returns without doing anything.
     */
    private boolean isIniting = false;
    private boolean isQueryPurchase = false;
    private boolean isQueryPurchaseSubs = false;
    private boolean isCreateTransId = false;
    private boolean isQueryLocalSku = false;

    /**
     * Set just before launchBillingFlow and cleared only in finishStep's launch case, so a rerun
     * of the launch runnable cannot open a second purchase dialog.
     */
    private boolean isLaunchUIing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is reported as code 19, with the exception text passed
        // through JsonUtil.deleteJsonFuhao.
        try {
            LogHelper.out(TAG, "当前设置的重试次数为" + KarmaSDK.getInstance().getGPRetryTimes() + "次,重试间隔为" + KarmaSDK.getInstance().getGPRetryInterval() + "秒");
            // The order arrives as a Serializable extra; with no order the activity reports code
            // 16 and closes before any billing client exists, while missing extras throw and end
            // in the code 19 path instead.
            mInfor = (UserOrder) getIntent().getExtras().getSerializable(Params.CONSTVALUE[70]);
            if (mInfor == null) {
                handlePayResult(16, null, null, null);
                return;
            }
            mActivity = this;
            showDialog();

            /* 初始化各步骤状态 */
            stepResMap.put("sdk_pay_init", false);
            stepResMap.put("sdk_pay_consume_beforePay", false);
            stepResMap.put("sdk_pay_getTransid", false);
            stepResMap.put("sdk_pay_querySku", false);
            stepResMap.put("sdk_pay_launchUI", false);

            // Each step sends its own funnel point code and also records its name on the SDK-held
            // order, so the final callback event can report the last step reached.
            uploadPayPunnel("sdk_pay_init", "330005", null, null, null, null, "");
            KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_init");
            System.out.println(TAG + "Karmasgame开始初始化billingclient");
            // Pending purchases are enabled on the client, and the activity is set as its
            // PurchasesUpdatedListener.
            billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

            // Guards run in order: a finished init step returns, a run already in progress
            // returns, otherwise the flag is set before connecting so an overlapping rerun is
            // ignored.
            mCurrentRunnble = new GPTaskRunnable() {
                @Override
                public void run() {
                    LogHelper.out(TAG, "触发初始化Runnable");
                    if (stepResMap.get("sdk_pay_init")) {
                        LogHelper.out(TAG, "初始化步骤已完成，无需重复操作");
                        return;
                    }
                    if (isIniting) {
                        LogHelper.out(TAG, "正在初始化，取消本次Runnable");
                        return;
                    }

                    isIniting = true;
                    // A client that is already ready finishes the step at once; otherwise
                    // startConnection reports back through clientConnectListener, which runs this
                    // runnable again.
                    if (null != billingClient) {
                        if (!billingClient.isReady()) {
                            billingClient.startConnection(clientConnectListener); //连接mGooglePlayBilling
                        } else {
                            finishStep();
                        }
                    }
                }
            };
            mCurrentRunnble.setStep("sdk_pay_init");
            // isServiceConnected is still false here, so executeServiceRequest connects without
            // running the runnable; the first run of the init runnable comes from
            // onBillingSetupFinished.
            executeServiceRequest();
        } catch (Exception e) {
            handlePayResult(19, null, null, JsonUtil.deleteJsonFuhao(e.toString()));
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * Shared by every startConnection call in this class; dispose sets it to null once the
     * purchase ends.
     */
    BillingClientStateListener clientConnectListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Results that arrive after dispose set isPaying to false are only logged, so a closed
            // purchase flow cannot restart.
            if (isPaying) {
                LogHelper.out(TAG, "onBillingSetupFinished onresume paying");
                LogHelper.out(TAG, "onBillingSetupFinished billingResult receive:" + mCurrentRunnble.step);
                if (null != billingResult) {
                    if (mCurrentRunnble != null) {
                        // The result is attached to whichever step runnable is pending before it
                        // is run or retried.
                        mCurrentRunnble.setParams(billingResult);
                    }
                    // On an OK setup the pending runnable is run again; this is how any step that
                    // was waiting on a reconnect resumes. For the init step that run finds the
                    // client ready and calls finishStep.
                    if (isSuccess(billingResult)) {
                        isServiceConnected = true;
                        if (mCurrentRunnble != null) {
                            mCurrentRunnble.run();
                        }
                    } else {
                        LogHelper.out(TAG, "onBillingSetupFinished billingResult not null and no ok");
                        // A non-OK setup result goes through retryCurrentStep; a null result below
                        // takes its disconnect branch.
                        retryCurrentStep(billingResult);
                    }
                } else {
                    LogHelper.out(TAG, "onBillingSetupFinished billingResult is null");
                    retryCurrentStep(billingResult);
                }
            } else {
                LogHelper.out(TAG, "onBillingSetupFinished no paying");
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Cleared even after the purchase ends, so a later executeServiceRequest does not
            // treat a lost connection as usable.
            isServiceConnected = false;
            if (isPaying) {
                // Only a disconnect during init triggers a retry here; later steps reconnect the
                // next time executeServiceRequest runs. isIniting is cleared so the rerun can call
                // startConnection again.
                if (!stepResMap.get("sdk_pay_init")) {
                    /* 初始化失败 */
                    LogHelper.out(TAG, "谷歌初始化过程中断开连接");
                    isIniting = false;
                    retryCurrentStep(null);
                }
            } else {
                LogHelper.out(TAG, "非谷歌支付过程中断开连接");
            }
        }
    };

    /* ============================================== 步骤核心方法  ==========================================================*/
    /**
     * 查询历史INAPP 未消耗商品
     */
    private void queryHistoryInappPurchase() {
        // Only "subs" orders check for subscription support first; a null result fails with code
        // 39 and an unsupported feature fails with code 40 before any history query.
        if (mInfor.getPayType().equals("subs")) {
            //先查询支不支持订阅
            BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            if (billingResult == null) {
                handlePayResult(39, null, null, null);
                return;
            } else {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    System.out.println(TAG + "Jaltevia 不支持订阅" + billingResult.getResponseCode());
                    handlePayResult(40, null, null, billingResult.getDebugMessage());
                    return;
                } else {
                    //支持订阅，继续走后续业务逻辑
                    System.out.println(TAG + "Jaltevia 支持订阅");
                }
            }
        }
        System.out.println(TAG + "Karmasgame查询历史Inapp购买");
        uploadPayPunnel("sdk_pay_consume_beforePay", "330006", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_consume_beforePay");
        // The guard shares the consume_beforePay flag with the subs query and the consume steps,
        // so once finishStep marks that step, no rerun repeats the history query.
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                LogHelper.out(TAG, "触发查询Runnable");
                if (stepResMap.get("sdk_pay_consume_beforePay")) {
                    LogHelper.out(TAG, "查询购买步骤已完成，无需重复操作");
                    return;
                }
                if (isQueryPurchase) {
                    LogHelper.out(TAG, "正在进行支付前查询inapp购买，跳过本次Runnable");
                    return;
                } else {
                    isQueryPurchase = true;
                    // queryPurchases is a blocking call, so it runs on a new thread; every later
                    // step this thread starts, including finishStep, also runs on that thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (null != billingClient) {
                                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                                GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                                        "QueryPurchasesInApp",
                                        "330040",
                                        "SdkPayFunnel",
                                        "查询应用内支付补单：");
                                // A null result is treated as no leftovers: the flow moves to the
                                // subs history query with nothing to report.
                                if (purchasesResult == null) {
                                    GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                                            "purchasesResultError",
                                            "330040",
                                            "SdkPayFunnel",
                                            "purchasesResult为空");
                                    consumeBeforePay(null);
                                } else {
                                    List<Purchase> historyList = purchasesResult.getPurchasesList();
                                    if (null != historyList) {
                                        boolean needConsume = false;
                                        List<Purchase> needConsumeList = new ArrayList<>();
                                        LogHelper.out(TAG, "支付前查询购买记录个数" + historyList.size());
                                        for (Purchase purchase : historyList) {
                                            if (purchase != null) {
                                                LogHelper.out(TAG, "支付前遍历查询到的购买：" +
                                                        (purchase == null ? "null" : purchase.getPurchaseState() + ",isacknow:" + purchase.isAcknowledged()));
                                            } else {
                                                LogHelper.out(TAG, "支付前遍历查询到的购买：" + "null");
                                            }
                                            if (purchase != null) {
                                                ArrayList<String> skues = purchase.getSkus();
                                                // A purchase is collected only when at least one of
                                                // its skus is not in GameHelp's pre-registration
                                                // list; for example, skus [a] with a in the list are
                                                // skipped, while skus [a, b] with only a listed are
                                                // collected.
                                                if (!GameHelp.getGPPreRegistGoodList().containsAll(skues)) {
                                                    GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                                                            "PurchaseInapp",
                                                            "330040",
                                                            "SdkPayFunnel",
                                                            "遍历谷歌订单：" + purchase.getOrderId());
                                                    needConsume = true;
                                                    needConsumeList.add(purchase);
                                                }
                                            }
                                        }
                                        GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                                                "needConsume",
                                                "330040",
                                                "SdkPayFunnel",
                                                "needConsume" + needConsumeList.toString());
                                        // A non-empty list is reported first and then the subs
                                        // query follows; null skips straight to the subs query.
                                        if (needConsume) {
                                            consumeBeforePay(needConsumeList);
                                        } else {
                                            consumeBeforePay(null);
                                        }
                                    } else {
                                        /* 没有消耗订单，完成本次步骤 */
                                        consumeBeforePay(null);
                                    }
                                }
                            }
                        }
                    };
                    thread.start();
                }
            }
        };
        mCurrentRunnble.setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * 查询历史订阅商品
     */
    private void queryHistorySubsPurchase() {
        System.out.println(TAG + "Karmasgame查询历史Subs购买");
        // Guarded by the same consume_beforePay completion flag as the INAPP query but by its own
        // in-progress flag, isQueryPurchaseSubs.
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                LogHelper.out(TAG, "触发查询Runnable");
                if (stepResMap.get("sdk_pay_consume_beforePay")) {
                    LogHelper.out(TAG, "查询购买步骤已完成，无需重复操作");
                    return;
                }
                if (isQueryPurchaseSubs) {
                    LogHelper.out(TAG, "正在进行支付前查询subs购买，跳过本次Runnable");
                    return;
                } else {
                    isQueryPurchaseSubs = true;
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            if (null != billingClient) {
                                //查询订阅是否支持
                                BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                                // Unlike the pre-check for subs orders, missing subscription
                                // support here is not an error; the step just finishes with no
                                // subs check.
                                if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    finishStep();
                                    return;
                                }

                                //拉取历史购买记录
                                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                if (purchasesResult == null) {
                                    finishStep();
                                } else {
                                    List<Purchase> historyList = purchasesResult.getPurchasesList();
                                    if (null != historyList) {
                                        boolean needConsume = false;
                                        List<Purchase> needConsumeList = new ArrayList<>();
                                        LogHelper.out(TAG, "支付前查询购买记录个数" + historyList.size());
                                        for (Purchase purchase : historyList) {
                                            if (purchase != null) {
                                                LogHelper.out(TAG, "支付前遍历查询到的购买：" +
                                                        (purchase == null ? "null" : purchase.getPurchaseState() + ",isacknow:" + purchase.isAcknowledged()));
                                            } else {
                                                LogHelper.out(TAG, "支付前遍历查询到的购买：" + "null");
                                            }
                                            if (purchase != null) {
                                                // Only subscriptions not yet acknowledged are
                                                // collected; acknowledged ones need no action before
                                                // the new purchase.
                                                if (!purchase.isAcknowledged()) {
                                                    needConsume = true;
                                                    needConsumeList.add(purchase);
                                                }
                                            }
                                        }
                                        // With leftovers the step ends only after
                                        // recycleAcknowledge has worked through the whole list;
                                        // otherwise it finishes here.
                                        if (needConsume) {
                                            acknowledgeBeforePay(needConsumeList);
                                        } else {
                                            finishStep();
                                        }
                                    } else {
                                        /* 没有消耗订单，完成本次步骤 */
                                        finishStep();
                                    }
                                }
                            }
                        }
                    };
                    thread.start();
                }
            }
        };
        mCurrentRunnble.setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    private void finishStep() {
        // Runs on whichever thread completed the step (worker thread, timer thread or billing
        // callback), and the next step's runnable starts on that same thread when the client is
        // connected.
        switch (mCurrentRunnble.step) {
            case "sdk_pay_init":
                LogHelper.out(TAG, "-------------初始化完成----------------");
                isIniting = false;
                stepResMap.put("sdk_pay_init", true);
                queryHistoryInappPurchase();
                break;
            case "sdk_pay_consume_beforePay":
                LogHelper.out(TAG, "-------------支付前查询购买完成----------------");
                isQueryPurchase = false;
                stepResMap.put("sdk_pay_consume_beforePay", true);
                // Orders marked isNoPlatformOrder skip the platform order request and go straight
                // to the SkuDetails lookup; their transId is built later in consumeAfterPay.
                if (mInfor.isNoPlatformOrder()) {
                    querySkudetail();
                } else {
                    createNewTransId();
                }
                break;
            case "sdk_pay_getTransid":
                LogHelper.out(TAG, "-------------创建订单完成----------------");
                isCreateTransId = false;
                stepResMap.put("sdk_pay_getTransid", true);
                querySkudetail();
                break;
            case "sdk_pay_querySku":
                LogHelper.out(TAG, "-------------查询本地商品完成----------------");
                isQueryLocalSku = false;
                stepResMap.put("sdk_pay_querySku", true);
                launchPay();
                break;
            // The launch step is the last one, so nothing follows it; its completion flag also
            // stops executeServiceRequest from reconnecting.
            case "sdk_pay_launchUI":
                LogHelper.out(TAG, "-------------拉起界面完成----------------");
                isLaunchUIing = false;
                stepResMap.put("sdk_pay_launchUI", true);
                break;
        }
    }

    private void showToast(final String msg, final boolean isLong) {
        // Callers run on worker, timer and billing callback threads, so the toast is posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLong) {
                    Toast.makeText(GooglePlayActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GooglePlayActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 支付前消耗
     */
    private void consumeBeforePay(final List<Purchase> plist) {
        // A null list means there are no INAPP leftovers; it is logged and reported as a size of
        // 0.
        LogHelper.out(TAG, "购买前需要消耗Inapp个数：" + (plist == null ? "0" : plist.size()));
        GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                "consumeBeforePay",
                "330040",
                "SdkPayFunnel",
                "购买前需要消耗Inapp个数：" + (plist != null ? plist.size() : "0"));
        // The runnable keeps the consume_beforePay tag, so retries count against
        // mQueryPurchaseTimes; it has no completion guard of its own because it only hands off to
        // recycleConsume or the subs query.
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                LogHelper.out(TAG, "触发支付前消耗Runnable");
                if (plist != null) {
                    recycleConsume(plist);
                } else {
                    //需要先查询订阅
                    queryHistorySubsPurchase();
                }

            }
        };
        mCurrentRunnble.setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * 支付前确认订阅
     */
    private void acknowledgeBeforePay(final List<Purchase> plist) {
        LogHelper.out(TAG, "购买前需要消耗Subs个数：" + (plist == null ? "0" : plist.size()));
        // Tagged like the other pre-purchase steps, so a failed acknowledge that gets retried
        // reruns this runnable with the same list.
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                LogHelper.out(TAG, "触发支付前消耗Runnable");
                recycleAcknowledge(plist);
            }
        };
        mCurrentRunnble.setStep("sdk_pay_consume_beforePay");
        executeServiceRequest();
    }

    /**
     * 递归确认订阅订单
     * @param list
     */
    private void recycleAcknowledge(final List<Purchase> list) {
        // Works on the list in place: the head is uploaded and acknowledged, removed once the
        // response is 0 or 8 (OK or ITEM_NOT_OWNED in the billing library), and the rest handled
        // recursively until it is empty. For example, two pending subs take two acknowledge calls
        // and then finishStep.
        try {
            int needRealConsumeCount = list.size();
            System.out.println(TAG + "Subs待消耗个数：" + needRealConsumeCount);
            // 全部处理完了
            if (needRealConsumeCount == 0) {
                finishStep();
            } else {
                final Purchase temp = list.get(0);
                // Uploads happen before the acknowledge, so a retried head is uploaded again on
                // the next run.
                PayUtils.uploadKarmaServer(temp);
                // 针对谷歌后台失败，无其他信息的订单丢给数据组做对账
                PayUtils.uploadNoInfoOrderToBigData(temp);

                if (null != billingClient) {
                    // 确认订阅订单的参数
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(temp.getPurchaseToken())
                                    .build();
                    // 确认订阅订单
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            final int responseCode = billingResult.getResponseCode();
                            System.out.println(TAG + "Jaltevia Subs消费结果:" + responseCode);
                            // Any other code leaves the head in the list and goes to
                            // retryCurrentStep; the rerun resumes from that same unacknowledged
                            // purchase.
                            if (responseCode == 0 || responseCode == 8) {
                                list.remove(0);
                                recycleAcknowledge(list);
                            } else {
                                retryCurrentStep(billingResult);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * 递归上报补单
     * @param historyList 补单列表
     */
    private void recycleConsume(final List<Purchase> historyList) {
        // Reports each leftover INAPP purchase head first, sending it to the Karma server and the
        // big-data upload, removing it and recursing; an empty list continues with the subs query.
        // For example, three leftovers give three uploads and four calls, the last one starting
        // the subs query.
        try {
            int needRealConsumeCount = historyList.size();
            System.out.println(TAG + "Inapp待消耗个数：" + needRealConsumeCount);
            GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                    "recycleConsumeInapp",
                    "330040",
                    "SdkPayFunnel",
                    "Inapp待消耗个数：" + needRealConsumeCount);
            // 全部处理完了
            if (needRealConsumeCount == 0) {
                queryHistorySubsPurchase();
            } else {
                // The funnel event carries the Google order id so each reported leftover can be
                // matched on the server side.
                final Purchase temp = historyList.get(0);
                GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(),
                        "RecycleConsume",
                        "330050",
                        "SdkPayFunnel",
                        "补单上报服务器开始" + temp.getOrderId());
                PayUtils.uploadKarmaServer(temp);
                // 针对谷歌后台失败，无其他信息的订单丢给数据组做对账
                PayUtils.uploadNoInfoOrderToBigData(temp);

                historyList.remove(0);
                recycleConsume(historyList);
            }
        } catch (Exception e) {
            LogHelper.exceptionOut(e.toString());
        }
    }

    private void consumeAfterPay(List<Purchase> purchases) {
        try {
            // Only the first purchase in the update is handled; any others in the list are
            // ignored.
            final Purchase purchase = purchases.get(0);
            if (purchase != null) {
                mPurchaseSucTime = purchase.getPurchaseTime();
                mPurchaseSucToken = purchase.getPurchaseToken();

                // With no platform order the transId is made here: the purchase time formatted as
                // yyyyMMddHHmmss (14 digits) followed by the user id.
                if (mInfor.isNoPlatformOrder()) {
                    String playOrderId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", mPurchaseSucTime) + mInfor.getUserId();
                    mInfor.setTransId(playOrderId);
                    KarmaSDK.getInstance().setUserOrder(mInfor);
                }
                // The original JSON and the Google order id are kept in fields, because
                // handlePayResult and the fallback paths pass them along.
                mPayInfoStr = purchase.getOriginalJson();
                mChannelTransId = purchase.getOrderId();
                mInfor.setChannelTransId(purchase.getOrderId());
                KarmaSDK.getInstance().setUserOrder(mInfor);
                mCurrentPurchase = purchase;
                // The branch follows the type of the SkuDetails used for the launch, not the
                // order's payType.
                if (mCurrentPaySku.getType().equals(BillingClient.SkuType.INAPP)) {
                    ArrayList<String> skus = purchase.getSkus();
                    // A purchase whose skus are all pre-registration goods stops here, before any
                    // upload or result.
                    if (GameHelp.getGPPreRegistGoodList().containsAll(skus)) {
                        return;
                    }

                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    if (null != billingClient) {
                        // INAPP purchases are uploaded to the Karma server and reported as
                        // success.
                        PayUtils.uploadKarmaServer(purchase);
                        handlePayResult(0, mChannelTransId, mPayInfoStr, null);
                    } else {
                        PayUtils.uploadKarmaServer(purchase);
                        handlePayResult(0, mChannelTransId, mPayInfoStr, null);
                    }

                } else {
                    // 校验支付订单参数
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // 校验支付订单
                    if (null != billingClient) {
                        // Subscriptions are acknowledged first; the acknowledge result is only
                        // logged, and the purchase is uploaded and reported as success in every
                        // case.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                // 处理后续过程
                                PayUtils.uploadKarmaServer(purchase);
                                System.out.println(TAG + "支付后确认结果:" + ((billingResult == null) ? "null" : (billingResult.getResponseCode()) + "," + billingResult.getDebugMessage()));
                                handlePayResult(0, mChannelTransId, mPayInfoStr, null);
                            }
                        });
                    } else {
                        PayUtils.uploadKarmaServer(purchase);
                        handlePayResult(0, mChannelTransId, mPayInfoStr, null);
                    }
                }
            } else {
                // A null first purchase, and any exception below, is still reported with code 0
                // and whatever order id and payload have been set.
                handlePayResult(0, mChannelTransId, mPayInfoStr, null);
            }

        } catch (Exception e) {
            handlePayResult(0, mChannelTransId, mPayInfoStr, null);
            LogHelper.exceptionOut(e.toString());
        }

    }

    /**
     * 创建平台订单
     */
    private void createNewTransId() {
        uploadPayPunnel("sdk_pay_getTransid", "330007", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_getTransid");
        System.out.println(TAG + "Karmasgame开始创建订单");
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                LogHelper.out(TAG, "触发创建订单Runnable");
                if (stepResMap.get("sdk_pay_getTransid")) {
                    LogHelper.out(TAG, "创建订单步骤已完成，无需重复操作");
                    return;
                }
                if (isCreateTransId) {
                    LogHelper.out(TAG, "正在创建订单，取消本次Runnable");
                    return;
                }

                isCreateTransId = true;
                // An order that already has a transId reuses it and finishes the step without a
                // network request.
                if (mInfor != null) {
                    String transid = mInfor.getTransId();
                    if (transid == null || "".equals(transid)) {
                        // The order number request runs on a new thread, and finishStep and the
                        // later steps continue on that thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                KarmaOrderBean bean = KarmaUtils.getUserOrderNumber();
                                // A null bean, a code other than 200, or a missing transId counts
                                // as failure; the message is code and message joined by '&', e.g.
                                // code 500 with message x gives "500&x".
                                if (bean == null || bean.getCode() != 200 || bean.getTransId() == null || TextUtils.isEmpty(bean.getTransId())) {
                                    mCurrentErrorCode = 9;
                                    mCurrentErrorMsg = JsonUtil.deleteJsonFuhao(bean == null ? "null" : bean.getCode() + "&" + bean.getMessage());
                                    isCreateTransId = false;
                                    // The in-progress flag is cleared before checkRetryTimes so
                                    // the rescheduled run of this runnable can request again; once
                                    // the retries run out, code 9 reaches handlePayResult and
                                    // shows the network toast.
                                    checkRetryTimes(false);
                                } else {
                                    if (mInfor != null) {
                                        // The new transId is written to both the local order and
                                        // the SDK-held copy before the step completes.
                                        mInfor.setTransId(bean.getTransId());
                                        KarmaSDK.getInstance().setUserOrder(mInfor);
                                        finishStep();
                                    }
                                }
                            }
                        };
                        thread.start();
                    } else {
                        finishStep();
                    }
                }
            }
        };
        mCurrentRunnble.setStep("sdk_pay_getTransid");
        executeServiceRequest();
    }

    /**
     * 谷歌查询商品详情
     */
    private void querySkudetail() {
        System.out.println(TAG + "Karmasgame开始查询sku信息");
        uploadPayPunnel("sdk_pay_querySku", "330008", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_querySku");
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                LogHelper.out(TAG, "触发获取本地商品Runnable");
                if (stepResMap.get("sdk_pay_querySku")) {
                    LogHelper.out(TAG, "查询本地步骤已完成，无需重复操作");
                    return;
                }
                if (isQueryLocalSku) {
                    LogHelper.out(TAG, "正在查询本地商品，取消本次Runnable");
                    return;
                }

                isQueryLocalSku = true;
                // A SkuDetails found earlier is reused, so a rerun after a match does not query
                // again.
                if (mCurrentPaySku != null) {
                    finishStep();
                } else {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(mInfor.getProductId());
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    if (null != billingClient && mInfor != null) {
                        // Only the exact payType "inapp" queries INAPP details; any other value
                        // queries SUBS.
                        if (mInfor.getPayType().equals(BillingClient.SkuType.INAPP)) {
                            params.setSkusList(skuList)
                                    .setType(BillingClient.SkuType.INAPP);
                        } else {
                            params.setSkusList(skuList)
                                    .setType(BillingClient.SkuType.SUBS);
                        }
                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                try {
                                    LogHelper.out(TAG, "支付前查询本地商品结果：" + billingResult.getResponseCode() + ","
                                            + billingResult.getDebugMessage());
                                    // A non-null result with an OK code and a non-null list moves
                                    // on to matching; other OK and non-OK results clear the flag
                                    // and go to retryCurrentStep.
                                    if (billingResult != null) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            if (list == null) {
                                                isQueryLocalSku = false;
                                                retryCurrentStep(billingResult);
                                            } else {
                                                LogHelper.out(TAG, "支付前查询本地商品个数：" + list.size());
                                                for (SkuDetails skuDetails : list) {
                                                    if (skuDetails == null) {
                                                        continue;
                                                    }
                                                    LogHelper.out(TAG, "开始匹配" + skuDetails.getSku() + ",mInfor:" + mInfor.getProductId());
                                                    // The first entry whose sku equals the order's
                                                    // product id is kept and ends the step; null entries
                                                    // are skipped.
                                                    if (skuDetails.getSku().equals(mInfor.getProductId())) {
                                                        mCurrentPaySku = skuDetails;
                                                        finishStep();
                                                        break;
                                                    }
                                                }

                                                /* 如果本地找不到物品 */
                                                if (mCurrentPaySku == null) {
                                                    mCurrentErrorCode = 23;
                                                    mCurrentErrorMsg = "google console have not iap " + mInfor.getProductId();

                                                    isQueryLocalSku = false;
                                                    handlePayResult(mCurrentErrorCode, mInfor.getTransId(), null, mCurrentErrorMsg);
                                                }
                                            }
                                        } else {
                                            isQueryLocalSku = false;
                                            retryCurrentStep(billingResult);
                                        }
                                    }
                                } catch (Exception e) {
                                    LogHelper.exceptionOut(e.toString());
                                }

                            }
                        });
                    }
                }
            }
        };
        mCurrentRunnble.setStep("sdk_pay_querySku");
        executeServiceRequest();
    }

    /**
     * 谷歌拉起支付界面
     */
    private void launchPay() {
        uploadPayPunnel("sdk_pay_launchUI", "330009", null, null, null, null, "");
        KarmaSDK.getInstance().getUserOrder().setStep("sdk_pay_launchUI");
        mCurrentRunnble = new GPTaskRunnable() {
            @Override
            public void run() {
                try {
                    LogHelper.out(TAG, "触发拉起UIRunnable");
                    /* 最后一步，判断是否完成支付流程 */
                    if (stepResMap.get("sdk_pay_launchUI")) {
                        /* 此时本次支付流程已完成，禁止继续执行请求 */
                        LogHelper.out(TAG, "本次支付流程已完成，无需重复操作");
                        return;
                    }
                    if (isLaunchUIing) {
                        System.out.println(TAG + "Karmasgame已经正在拉起或已经拉起了LaunchUI");
                        return;
                    }

                    // Without KarmaSDK.mDataBean the order cannot be filled with game data, so the
                    // purchase fails with code 16.
                    if (KarmaSDK.mDataBean == null) {
                        handlePayResult(16, mInfor.getTransId(), null, "not found gameInfo");
                    } else {
                        /* 用游戏数据补全订单信息 */
                        mInfor.setGameVersion(KarmaSDK.mDataBean.getGameVersion());
                        mInfor.setRoleId(KarmaSDK.mDataBean.getRoleId());
                        mInfor.setRoleLevel(KarmaSDK.mDataBean.getRoleLevel());
                        mInfor.setCastleLevel(KarmaSDK.mDataBean.getCastleLevel());
                        /* 将补单信息写入数据库 */
                        KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insertPayInfo(mInfor);

                        /* 保存订单信息 */
                        /* under the purchase's sku list as text, the key PayUtils reads it by */
                        GameUtils.setValueforSPByFileByHisoka(
                                KarmaSDK.getInstance().getContext(),
                                "KarmaGPV3Pay",
                                "[" + mInfor.getProductId() + "]" + Params.CONSTVALUE[72] + new GsonBuilder().disableHtmlEscaping().create().toJson(mInfor));

                        // User ids longer than 64 characters are rejected with code 41 before any
                        // launch; for example, a 65-character id fails here.
                        String obfuscatedAccountId = mInfor.getUserId();
                        if (obfuscatedAccountId.length() > 64) {
                            /* 透传acc参数过长 */
                            handlePayResult(41, mInfor.getTransId(), null, "ObfuscatedAccountId too length:" + obfuscatedAccountId);
                            return;
                        }
                        System.out.println(TAG + "透传acc信息是：" + obfuscatedAccountId + ",长度：" + obfuscatedAccountId.length());

                        String obfuscatedProfileId;
                        // When getGPRealProfile is true the role id is sent as the profile id
                        // unchecked; otherwise cpOrderId and sdkId are joined with '#', e.g. "A1"
                        // and "7" give "A1#7" (4 characters), and over 64 characters the purchase
                        // fails with code 42.
                        if (KarmaSDK.getInstance().getGPRealProfile()) {
                            obfuscatedProfileId = mInfor.getRoleId();
                            System.out.println(TAG + "透传game信息是：" + obfuscatedProfileId);
                        } else {
                            obfuscatedProfileId = mInfor.getCpOrderId() + "#" + mInfor.getSdkId();
                            if (obfuscatedProfileId.length() > 64) {
                                handlePayResult(42, mInfor.getTransId(), null, "setObfuscatedProfileId too length:" + obfuscatedProfileId);
                                return;
                            }
                            System.out.println(TAG + "透传game信息是：" + obfuscatedProfileId + ",长度：" + obfuscatedProfileId.length());
                        }
                        System.out.println(TAG + "透传acc信息加密是：" + obfuscatedAccountId + ",长度：");
                        if (null != billingClient) {
                            // The flag is set before the launch so a concurrent rerun is blocked;
                            // the result comes back through onPurchasesUpdated, not through this
                            // runnable.
                            isLaunchUIing = true;
                            // A null profile id, possible when the role id is null, launches the
                            // flow with the account id alone.
                            if (obfuscatedProfileId != null) {
                                System.out.println(TAG + "透传game信息加密是：" + obfuscatedProfileId);
                                BillingFlowParams flowParams =
                                        BillingFlowParams.newBuilder()
                                                .setSkuDetails(mCurrentPaySku)
                                                .setObfuscatedAccountId(obfuscatedAccountId)
                                                .setObfuscatedProfileId(obfuscatedProfileId)
                                                .build();
                                billingClient.launchBillingFlow(mActivity, flowParams);
                            } else {
                                BillingFlowParams flowParams =
                                        BillingFlowParams.newBuilder()
                                                .setSkuDetails(mCurrentPaySku)
                                                .setObfuscatedAccountId(obfuscatedAccountId)
                                                .build();
                                billingClient.launchBillingFlow(mActivity, flowParams);
                            }
                        }
                    }
                }  catch (Exception e) {
                    LogHelper.exceptionOut(e.toString());
                }
            }
        };
        mCurrentRunnble.setStep("sdk_pay_launchUI");
        executeServiceRequest();
    }

    /**
     * 处理支付结果回调，只要支付流程中有错误都集中在这里处理
     *
     * @param errorCode 结果码
     * @param orderId   订单号
     * @param ext  payinfo
     * @param errorMsg  msg
     */
    private void handlePayResult(int errorCode, String orderId, String ext, String errorMsg) {
        // Code 0 means success; the purchase's original JSON decides the funnel status:
        // purchaseState "0" reports Success with time and token, and any other state is reported
        // with CONSTVALUE[17] and the state as fail code.
        if (errorCode == 0) {
            if (mCurrentPurchase != null) {
                String thirdTran = mCurrentPurchase.getOriginalJson();
                try {
                    JSONObject thirdTranJson = new JSONObject(thirdTran);
                    String purchaseState = thirdTranJson.optString("purchaseState", "");
                    if ("0".equals(purchaseState)) {
                        uploadPayPunnel("sdk_pay_handleCallback", "330004", "Success", "", "",
                                String.valueOf(mPurchaseSucTime), mPurchaseSucToken);
                    } else {
                        uploadPayPunnel("sdk_pay_handleCallback", "330004", Params.CONSTVALUE[17], "", String.valueOf(purchaseState), null, "");
                    }
                } catch (Exception e) {
                    LogHelper.exceptionOut(e.toString());
                }
            }
            // The game is told of success with the order's transId, which for orders without a
            // platform order is the one built in consumeAfterPay.
            CallbackHisoka.getInstance().paySuccess(mInfor.getTransId());
        } else if (errorCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            CallbackHisoka.getInstance().payCancel();
            uploadPayPunnel("sdk_pay_handleCallback", "330004", Params.CONSTVALUE[25],
                    null, null, null, "");
        } else {
            /* 谷歌错误码提示 */
            if (errorCode == 3) {
                showToast("[3] You need to sign in Play Store", true);
            } else if (errorCode == 9) {
                showToast("[9] Please check your network and try again later", true);
            } else if (errorCode == 7) {
                if (mInfor != null && mInfor.getPayType().equals("inapp")) {
                    /* 已拥有商品的特征 */
                    showToast("[7] pay error", false);
                }
            } else {
                showToast("[" + errorCode + "] pay error", false);
            }
            CallbackHisoka.getInstance().payFail();
            uploadPayPunnel("sdk_pay_handleCallback", "330004", Params.CONSTVALUE[17],
                    errorMsg, String.valueOf(errorCode), null, "");
        }
        // dispose runs before the activity closes, and it sets isPaying to false, so any billing
        // callback or retry timer that arrives afterwards is dropped.
        dispose();
        closeActivity();

    }

    /**
     * Central entry for every step: when connected, the runnable runs at once on the caller's
     * thread; otherwise the client connects and onBillingSetupFinished runs it.
     */
    private void executeServiceRequest() {
        /* 只要连接谷歌服务没有异常，就直接走run() */
        if (null != billingClient && isServiceConnected) { // 已连接google play，直接执行
            LogHelper.out(TAG, "触发executeServiceRequest,可执行runnable：" + mCurrentRunnble.step);
            mCurrentRunnble.run();
        } else { // 如果没有链接google paly 试着重连
            // Once the launch step is marked done, no reconnect is attempted, so a disconnect
            // after the purchase dialog cannot restart the flow.
            if (stepResMap.get("sdk_pay_launchUI")) {
                /* 此时无需重连，终止流程 */
                LogHelper.out(TAG, "本次支付流程已完毕，禁止继续执行请求");
                return;
            }
            LogHelper.out(TAG, "触发executeServiceRequest,连接谷歌服务");
            if (null == billingClient) {
                // The client is rebuilt only if it is null, with the same pending-purchase and
                // listener setup as in onCreate.
                billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            }
            billingClient.startConnection(clientConnectListener);
        }
    }

    /**
     * Synchronized because steps call it from the UI, worker, timer and billing callback threads;
     * orders without mInfor or a payId send nothing, and exceptions are only logged.
     */
    private synchronized void uploadPayPunnel(String step, String pointCode, String payStatus, String failReason,
                                              String failCode, String transTime, String payToken) {
        try {
            /* 空指针兜底 */
            if (mInfor != null) {
                String payid = mInfor.getPayId();
                if (payid != null) {
                    PayEventBean bean = new PayEventBean(payid);
                    // Only the final callback event carries payment details; the order's step
                    // comes from the SDK-held order, which every step updates, so it names the
                    // last step reached.
                    if (step.equals("sdk_pay_handleCallback")) {
                        // 仅针对执行的步骤为最后支付消息的阶段做上报
                        String transId = mInfor.getTransId();
                        String channelTransId = mInfor.getChannelTransId();
                        String recentStep = KarmaSDK.getInstance().getUserOrder().getStep();
                        bean.setPayStatus(payStatus);
                        bean.setFailCode(failCode);
                        bean.setFailReason(failReason);
                        bean.setPlatformTransid(transId);
                        bean.setThirdTransid(channelTransId);
                        bean.setStep(recentStep);
                        bean.setProductSn(KarmaUtils.getProductSnByMarkMsg(mInfor));
                        bean.setIap(mInfor.getProductId());
                        bean.setRetryTimes(String.valueOf(mTotalRetryTimes));
                        bean.setTransTime(transTime);
                        bean.setPayToken(payToken);
                    }
                    GameUtils.uploadPayPunnel(
                            KarmaSDK.getInstance().getContext(),
                            step,
                            pointCode,
                            "SdkPayFunnel",
                            new Gson().toJson(bean));
                }
            }
        } catch (Exception e) {
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * Treats a null result like a failure, so callers need no separate null check.
     */
    public boolean isSuccess(BillingResult billingResult) {
        return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            if (billingResult == null) {
                finishStep();
                handlePayResult(38, null, null, "onPurchasesUpdated billingResult is null");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                finishStep();
                // An OK result with no purchases reports code 38, as does a null result; other
                // codes, USER_CANCELED included, go straight to handlePayResult.
                if (null != purchases && purchases.size() != 0) {
                    consumeAfterPay(purchases);
                } else {
                    handlePayResult(38, null, null, "onPurchasesUpdated purchases is null");
                }
            } else {
                finishStep();
                handlePayResult(billingResult.getResponseCode(), mChannelTransId, mPayInfoStr, JsonUtil.deleteJsonFuhao(billingResult.getDebugMessage()));
            }
        } catch (Exception e) {
            // An exception while handling the update still closes the launch step and reports code
            // 24.
            finishStep();
            handlePayResult(24, mChannelTransId, mPayInfoStr, JsonUtil.deleteJsonFuhao(e.toString()));
            LogHelper.exceptionOut(e.toString());
        }
    }

    /**
     * Splits failures into disconnects (null result) and billing response codes; only
     * SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and SERVICE_TIMEOUT are retried per step, and any
     * other code goes straight to handlePayResult.
     */
    private void retryCurrentStep(BillingResult billingResult) {
        /* 每次返回结果，先判断此时是否还在支付流程中？若不在支付流程，则抛弃本次处理 */
        if (!isPaying || billingClient == null) {
            LogHelper.out(TAG, "retryCurrentStep当前no paying");
            return;
        }
        LogHelper.out(TAG, "retryCurrentStep当前paying & billingclient not null");
        if (billingResult == null) {
            mCurrentErrorCode = 37;
            mCurrentErrorMsg = "onBillingServiceDisconnected";
            // The disconnect budget is checked here, not in checkRetryTimes: with getGPRetryTimes
            // of 3, the fourth disconnect fails with code 37. A client that is already ready
            // schedules no retry.
            if (mDisConnectTimes >= KarmaSDK.getInstance().getGPRetryTimes()) {
                System.out.println("Jaltevia " + TAG + "超过断线重连次数");
                /* 到达上限返回没结束的步骤 */
                handlePayResult(mCurrentErrorCode, null, null, mCurrentErrorMsg);
            } else {
                if (!billingClient.isReady()) {
                    checkRetryTimes(true);
                }
            }
        } else {
            mCurrentErrorCode = billingResult.getResponseCode();
            mCurrentErrorMsg = JsonUtil.deleteJsonFuhao(billingResult.getDebugMessage());
            LogHelper.out(TAG, "retryCurrentStep 结果" + mCurrentErrorCode + "," + mCurrentErrorMsg);
            if (mCurrentErrorCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ||
                    mCurrentErrorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE ||
                    mCurrentErrorCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                /* 以下三种命中重连机制 */
                checkRetryTimes(false);
            } else {
                /* 其他错误直接回调给游戏 */
                handlePayResult(mCurrentErrorCode, mChannelTransId, mPayInfoStr, mCurrentErrorMsg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.out(TAG, "回到支付GooglePlayActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.out(TAG, "离开GooglePlayActivity onPause");
    }

    /**
     * The back key does nothing, so the activity closes only through handlePayResult.
     */
    @Override
    public void onBackPressed() {
        /* 玩家返回键屏蔽 */
    }

    /**
     * The interval is configured in seconds and scheduled in milliseconds, e.g. 2 gives 2000 ms;
     * each retry creates a new Timer, and the rerun happens on that timer's thread.
     */
    private void startRetry(final boolean isDisconnect) {
        int delayTime = KarmaSDK.getInstance().getGPRetryInterval();
        System.out.println("Jaltevia " + TAG + "系统配置的间隔为" + delayTime);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Jaltevia " + TAG + "间隔时间已过，准备重试");
                // A disconnect retry goes through executeServiceRequest to reconnect first; a step
                // retry runs the pending runnable directly, and the init runnable calls
                // startConnection itself when the client is not ready.
                if (isDisconnect) {
                    executeServiceRequest();
                } else {
                    mCurrentRunnble.run();
                }
            }
        }, delayTime * 1000);
    }

    /**
     * Disconnect retries are always scheduled here, because their limit is checked in
     * retryCurrentStep; step retries use the counter of the pending runnable's step.
     */
    private void checkRetryTimes(boolean isDisconnect) {
        if (isDisconnect) {
            mDisConnectTimes++;
            mTotalRetryTimes++;
            System.out.println("Jaltevia " + TAG + "断线重连次数" + mDisConnectTimes);
            startRetry(isDisconnect);

        } else {
            int retryTimes = KarmaSDK.getInstance().getGPRetryTimes();
            switch (mCurrentRunnble.step) {
                case "sdk_pay_init":
                    // The counter is checked before it is raised: with a limit of 2, the first two
                    // failures schedule retries and the third reports the stored error code and
                    // message.
                    if (mInitTimes >= retryTimes) {
                        System.out.println("Jaltevia " + TAG + "超过初始化重连次数" + retryTimes);
                        /* 到达上限返回没结束的步骤 */
                        handlePayResult(mCurrentErrorCode, null, null, mCurrentErrorMsg);
                    } else {
                        mInitTimes++;
                        mTotalRetryTimes++;
                        System.out.println("Jaltevia " + TAG + "初始化重连次数" + mInitTimes);
                        startRetry(isDisconnect);
                    }
                    break;
                case "sdk_pay_consume_beforePay":
                    if (mQueryPurchaseTimes >= retryTimes) {
                        System.out.println("Jaltevia " + TAG + "超过支付前购买查询重连次数" + retryTimes);
                        /* 到达上限返回没结束的步骤 */
                        handlePayResult(mCurrentErrorCode, null, null, mCurrentErrorMsg);
                    } else {
                        mQueryPurchaseTimes++;
                        mTotalRetryTimes++;
                        System.out.println("Jaltevia " + TAG + "支付前购买查询重连次数" + mQueryPurchaseTimes);
                        startRetry(isDisconnect);
                    }
                    break;
                case "sdk_pay_getTransid":
                    if (mGetTransIdTimes >= retryTimes) {
                        System.out.println("Jaltevia " + TAG + "Jaltevia " + TAG + "超过创建订单重连次数" + retryTimes);
                        /* 到达上限返回没结束的步骤 */
                        handlePayResult(mCurrentErrorCode, null, null, mCurrentErrorMsg);
                    } else {
                        mGetTransIdTimes++;
                        mTotalRetryTimes++;
                        System.out.println("Jaltevia " + TAG + "创建订单重连次数" + mGetTransIdTimes);
                        startRetry(isDisconnect);
                    }
                    break;
                case "sdk_pay_querySku":
                    if (mQuerySkuDetailTimes >= retryTimes) {
                        System.out.println("Jaltevia " + TAG + "超过本地商品查询重连次数" + retryTimes);
                        /* 到达上限返回没结束的步骤 */
                        handlePayResult(mCurrentErrorCode, null, null, mCurrentErrorMsg);
                    } else {
                        mQuerySkuDetailTimes++;
                        mTotalRetryTimes++;
                        System.out.println("Jaltevia " + TAG + "本地商品查询重连次数" + mQuerySkuDetailTimes);
                        startRetry(isDisconnect);
                    }
                    break;
                // The launch step and any other tag fall through, so a failure there schedules
                // nothing and is not reported from here.
                default:
                    break;
            }
        }
    }

    /**
     * Ends the connection only if the client is ready, then drops the client and the listener and
     * sets isPaying to false; after this the listener and retryCurrentStep ignore late results.
     */
    public void dispose() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
        clientConnectListener = null;
        isPaying = false;
        if (null == billingClient) {
            LogHelper.out(TAG, "谷歌释放完毕");
        }
    }
}
