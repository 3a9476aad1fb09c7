/*
 * Fetches the product list from the SDK's user server, asks Google Play Billing for the matching
 * in-app and subscription details, and merges them into KarmaSDK's price list. It also scans owned
 * purchases and reports them to the server and to analytics, acknowledging or consuming them along
 * the way. Prices flow through initInAppEnvironment, queryKarmaServer, startInappQuery,
 * finishInappQuery, startSubsQuery, finishSubsQuery and handleGooglePriceList, in that order. Each
 * billing task is stored in a static GPTaskRunnable before execRunnable runs it; if the client is
 * not connected, initGpService connects, and onBillingSetupFinished replays whichever stored tasks
 * the static flags still mark as pending. All state is static and shared by the billing callbacks
 * and the worker threads these methods start.
 */
package com.jaltevia.user.pay.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaltevia.bean.DataSDK;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.PlatformInfoBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;
import com.jaltevia.core.RSAUtils;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.util.GPTaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {
	static String TAG = PayUtils.class.getSimpleName();
	/**
	 * Overwritten by initInAppEnvironment and by initGpService, so the most recent caller's
	 * context is the one that reconnects and queries use.
	 */
	static Context mContext;
	/**
	 * Built lazily by initGpService and set back to null by dispose; every task checks it for null
	 * before using it.
	 */
	static BillingClient billingClient;

	/**
	 * Set when price loading starts and reset in handleGooglePriceList. onBillingSetupFinished
	 * replays the in-app and subscription queries only while this is true.
	 */
	private static boolean isQuerying = false;
	/**
	 * Set while a querySkuDetailsAsync call is outstanding and cleared in its response callback. A
	 * reconnect that fires in the meantime does not start a second identical query.
	 */
	static boolean isQueryInappRunnable = false;
	static boolean isQuerySubsRunnable = false;

	/**
	 * These three completion flags and isQueryPreRegistIng together decide whether execRunnable
	 * does anything and whether a disconnect triggers a reconnect. isQueryPreRegistIng works the
	 * other way round: true means work is still pending.
	 */
	static boolean isQueryInappFinish = false;
	static boolean isQuerySubsFinish = false;
	static boolean isCheckUnconsumeFinish = false;
	static boolean isQueryPreRegistIng = false;
	/**
	 * True only after a setup callback returned OK. It goes false on a disconnect or on a
	 * retryable setup code, so execRunnable reconnects even if isReady still reports true.
	 */
	private static boolean isConnect = false;
	/**
	 * Product IDs from the server whose goodsType is not "1" go into skuList, and goodsType "1"
	 * goes into subsList. Both lists are only ever appended to.
	 */
	static ArrayList<String> skuList = new ArrayList<>();
	static ArrayList<String> subsList = new ArrayList<>();
	/**
	 * Collects wrapped details from both Play queries. The in-app success response clears it, and
	 * the subscription response then appends to it.
	 */
	static List<com.jaltevia.bean.SkuDetails> querylist = new ArrayList<com.jaltevia.bean.SkuDetails>();

	//   direct execute table
	//   isQueryInappFinish --- startInappQuery
	//   isQuerySubsFinish --- startSubsQuery
	//   isCheckUnconsumeFinish --- checkUnConsumeItems
	//   isQueryPreRegistIng --- startQueryPreRegist
	private static GPTaskRunnable queryInappRunnable, querySubsRunnable, checkConsumeRunnable, queryPreRegistRunnable;

	/**
	 * Refuses to start if both product queries are already finished or a load is in flight.
	 * Otherwise it records the context and starts the server fetch, which returns at once because
	 * it runs on its own thread.
	 */
	public static void initInAppEnvironment(Context context) {
		try {
			if (isQueryInappFinish && isQuerySubsFinish) {
				System.out.println("Jaltevia " + "已经查询完毕，不要重复查询");
				return;
			}
			if (isQuerying) {
				System.out.println("Jaltevia " + "正在查询本地货币，不要重复调用");
				return;
			}

			isQuerying = true;
			mContext = context;
			queryKarmaServer();
		} catch (Exception e) {
			LogHelper.exceptionOut(e.toString());
		}
	}

	/**
	 * 从卡拉姆服务器取商品信息
	 */
	public static void queryKarmaServer() {
		// The HTTP GET and the JSON parsing run off the caller's thread. On a non-200 status, a
		// null response or any exception, queryKarmaServer calls itself again and starts a new
		// thread right away, with no delay or attempt count.
		new Thread() {
			public void run() {
				try {
					String url = GameHelp.getUserUrl() + Params.INTERFACE[19];
                    Activity activity = PluginManager.getInstance().getActivity();
                    // Without an Activity the thread ends with no retry, and isQuerying keeps its
                    // true value.
                    if(activity == null) {
                        return;
                    }
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put(Params.CONSTVALUE[21], GameHelp.getDeviceCode());
					paramsMap.put(Params.CONSTVALUE[37], GameHelp.getCId());
					paramsMap.put(Params.CONSTVALUE[38], GameHelp.getCSt());
					paramsMap.put(Params.CONSTVALUE[31], GameHelp.getAppId(mContext));
					paramsMap.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
					paramsMap.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
					paramsMap.put(Params.CONSTVALUE[41], GameHelp.getCpId(mContext));
					paramsMap.put(Params.CONSTVALUE[36], GameHelp.getChannelId(mContext));
					paramsMap.put(Params.CONSTVALUE[293], Params.CONSTVALUE[76]);
					paramsMap.put(Params.CONSTVALUE[65],activity.getPackageName());
					paramsMap.put(Params.CONSTVALUE[102], GameUtils.getValuefromSP(mContext, Params.CONSTVALUE[12]));
					JSONObject jsonObject = ConnectionNet.connectServiceByGet(url, paramsMap, mContext);
					if (jsonObject != null) {
						// The wrapper carries a status code and a message string; on 200 the
						// message is itself JSON holding the goods array.
						int statusCode = jsonObject.optInt(Params.CONSTVALUE[26]);
						String message = jsonObject.optString(Params.CONSTVALUE[27]);
						if (statusCode == 200) {
							//解析数据
							JSONObject result = new JSONObject(message);
							JSONArray info = result.optJSONArray(Params.CONSTVALUE[157]);
							if (info != null && info.length() != 0) {
								for (int i = 0; i < info.length(); i++) {
									final JSONObject good = (JSONObject) info.get(i);
									String productSn = good.optString(Params.CONSTVALUE[294], "");
									String goodsType = good.optString("goodsType", "");

									// Entries with an empty product ID are skipped whatever their
									// type.
									if (!TextUtils.isEmpty(productSn)) {
										// Only the exact string "1" marks a subscription. A
										// missing goodsType defaults to "" and lands in skuList,
										// so {"goodsType":""} is treated as in-app.
										if (goodsType.equals("1")) {
											subsList.add(productSn);
										} else {
											skuList.add(productSn);
										}
									}
								}
							}
							LogHelper.out(TAG, "skuList个数：" + skuList.size() + ",subsList个数：" + subsList.size());
							// With zero products from the server, both query flags are marked
							// finished and no Play query runs at all.
							if ((skuList.size() + subsList.size()) == 0) {
                                isQueryInappFinish = true;
                                isQuerySubsFinish = true;
							} else {
								// The lists are static and a retry after a partial parse can add
								// the same IDs again, so duplicates are removed before the lists
								// are sent to Play.
								GameUtils.removeDuplicateList(skuList);
								GameUtils.removeDuplicateList(subsList);
								// Only the in-app query starts here; the subscription query is
								// chained from finishInappQuery.
								startInappQuery();
							}
						} else {
							queryKarmaServer();
						}
					} else {
						queryKarmaServer();
					}
				} catch (Exception e) {
					queryKarmaServer();
					LogHelper.exceptionOut(TAG + e.toString());
				}
			}
		}.start();
	}

	/**
	 * Builds the client once and connects it if it is not ready. Purchase updates are ignored by
	 * the listener, because this class finds purchases through queryPurchasesAsync instead.
	 * enablePendingPurchases is required by the Play Billing library before build.
	 */
	public static void initGpService(Context context) {
		try {
			mContext = context;
			// mContext is assigned before this check, so a null argument also clears the stored
			// context.
			if (mContext == null) {
				return;
			}

			if (billingClient == null) {
				billingClient = BillingClient.newBuilder(mContext)
						.enablePendingPurchases()
						.setListener(new PurchasesUpdatedListener() {
							@Override
							public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
								//不处理
							}
						}).build();
			}
			// An already-ready client returns without replaying anything; execRunnable runs the
			// task directly in that case.
			if (billingClient.isReady()) {
				return;
			}
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingServiceDisconnected() {
					System.out.println("Jaltevia " + "谷歌PayUtils断开连接");
					isConnect = false;
					// Reconnects only while some work is still pending; otherwise the connection
					// stays down until the next execRunnable call.
					if (!isCheckUnconsumeFinish || !isQueryInappFinish || !isQuerySubsFinish || isQueryPreRegistIng) {
						initGpService(mContext);
					}
				}

				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					int code = billingResult.getResponseCode();
					if (code == BillingClient.BillingResponseCode.OK) {
						isConnect = true;
						System.out.println("Jaltevia " + "谷歌PayUtils建立连接成功");
						// Price queries are replayed only during a load (isQuerying) and only if
						// their async call is not already outstanding, which keeps a reconnect
						// from issuing a duplicate request.
						if (!isQueryInappFinish && isQuerying && queryInappRunnable != null && !isQueryInappRunnable) {
							queryInappRunnable.run();
						}
						if (!isQuerySubsFinish && isQuerying && querySubsRunnable != null && !isQuerySubsRunnable) {
							querySubsRunnable.run();
						}

						// The purchase scan is replayed until it marks itself finished;
						// setCheckUnconsumeDisable stops it by setting that flag.
						if (!isCheckUnconsumeFinish && checkConsumeRunnable != null) {
							checkConsumeRunnable.run();
						}

						if (isQueryPreRegistIng && queryPreRegistRunnable != null) {
							queryPreRegistRunnable.run();
						}
					} else if (code != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED && code != BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE && code != BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
						System.out.println("Jaltevia " + "谷歌PayUtils连接失败:" + code + "," + billingResult.getDebugMessage());
						if ("Client is already in the process of connecting to billing service.".equals(billingResult.getDebugMessage())) {
							System.out.println("Jaltevia " + "谷歌PayTils正在初始化，等待结果即可");
						} else {
							isQueryInappFinish = true;
							isQuerySubsFinish = true;
							isCheckUnconsumeFinish = true;
							isQueryPreRegistIng = false;
						}
					} else {
						// Disconnected, unavailable and timeout codes reconnect immediately
						// through initGpService, which starts a new connection because the client
						// is not ready.
						isConnect = false;
						System.out.println("Jaltevia " + "谷歌PayUtils尝试重新连接");
						initGpService(mContext);
					}
				}
			});
		} catch (Exception e) {
			LogHelper.exceptionOut(e.toString());
		}
	}

	/**
	 * Runs the task now if the client is ready and connected; otherwise it starts a connection,
	 * and the task runs later from onBillingSetupFinished. This works only because callers store
	 * the runnable in its static field before calling here.
	 */
	private static void execRunnable(GPTaskRunnable run) {
		// When nothing is pending, even a freshly built runnable is dropped. For example, once
		// prices are loaded and setCheckUnconsumeDisable has run, checkUnConsumeItems does
		// nothing.
		if (isQueryInappFinish && isQuerySubsFinish && isCheckUnconsumeFinish && !isQueryPreRegistIng) {
			return;
		}
		if (billingClient == null) {
			System.out.println("Jaltevia " + "谷歌PayUtils重新连接");
			initGpService(mContext);
		} else if (!billingClient.isReady()) {
			System.out.println("Jaltevia " + "谷歌PayUtils重新连接");
			initGpService(mContext);
		} else {
			// isReady can still be true after onBillingServiceDisconnected has cleared isConnect;
			// that case is handled as a reconnect too.
			if (isConnect) {
				run.run();
			} else {
				System.out.println("Jaltevia " + "谷歌PayUtils重新连接");
				initGpService(mContext);
			}
		}
	}

	/**
	 * Called after both a success and a non-retryable error, so the subscription query follows
	 * whatever the in-app outcome was.
	 */
	public static void finishInappQuery() {
		queryInappRunnable = null;
		isQueryInappFinish = true;
		startSubsQuery();
	}

	/**
	 * Synchronized with startSubsQuery and handleGooglePriceList on the class, so building the
	 * runnable and handing it to execRunnable does not interleave with those methods.
	 */
	public static synchronized void startInappQuery() {
		LogHelper.out(TAG, "开始连接查询Karmasgame-payutils-onBillingSetupFinished：" + skuList.size());
		queryInappRunnable = new GPTaskRunnable() {
			@Override
			public void run() {
				// Guards against the runnable being started both directly and from a setup
				// callback replay.
				if (isQueryInappFinish) {
					System.out.println("Jaltevia " + "Inapp已经查询完毕，不要重复查询");
					return;
				}
				if (isQueryInappRunnable) {
					System.out.println("Jaltevia " + "正在执行Inapp查询Runnable，不要重复执行");
					return;
				}
				// Set before the thread starts so that a replay arriving meanwhile sees the query
				// as running.
				isQueryInappRunnable = true;
				new Thread() {
					@Override
					public void run() {
						try {
							SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
							params.setSkusList(skuList).setType("inapp");
							if (billingClient != null) {
								billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
									@Override
									public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
										try {
											// Cleared first in the callback so that, if a
											// retryable code follows, the replay from
											// onBillingSetupFinished is allowed to run again.
											isQueryInappRunnable = false;
											if (billingResult != null) {
												int responseCode = billingResult.getResponseCode();
												if (responseCode == BillingClient.BillingResponseCode.OK) {
													// The in-app query is the first of the two chained
													// queries, so clearing here restarts the
													// accumulation that the subscription query then
													// extends.
													querylist.clear();
													for (SkuDetails skuDetails : skuDetailsList) {
														if (skuDetails != null) {
															//得到sku对应的商品对象，并且更新到本地
															LogHelper.out(TAG, "Karamsgame:获取本地成功orijson：" + skuDetails.getOriginalJson());
															// The Play result is kept as its raw original JSON
															// inside the SDK's own SkuDetails bean, tagged with
															// a constant.
															com.jaltevia.bean.SkuDetails sku = new com.jaltevia.bean.SkuDetails(Params.CONSTVALUE[269], skuDetails.getOriginalJson());
															LogHelper.out(TAG, "Karamsgame:获取本地成功：" + sku.toString());
															querylist.add(sku); //得到商品对象
														}
													}
													finishInappQuery();
												} else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE || responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
													LogHelper.out(TAG, "Karamsgame:获取本地失败orijson：" + responseCode);
													initGpService(mContext);
												} else {
													LogHelper.out(TAG, "Karamsgame:获取本地失败orijson：" + responseCode);
													finishInappQuery();
												}
											} else {
												// A null result is treated like a dropped connection
												// and goes down the reconnect path.
												initGpService(mContext);
											}
										} catch (Exception e) {
											LogHelper.exceptionOut(e.toString());
										}
									}
								});
							}
						} catch (Exception e) {
							LogHelper.exceptionOut(TAG + e.toString());
						}
					}
				}.start();
			}
		};

		execRunnable(queryInappRunnable);
	}

	/**
	 * Ends the chain. The merge runs only when at least one product came back; if the list is
	 * empty, handleGooglePriceList is skipped and isQuerying keeps its value.
	 */
	public static void finishSubsQuery() {
		querySubsRunnable = null;
		isQuerySubsFinish = true;
		if (querylist.size() != 0) {
			handleGooglePriceList(querylist);
		}
	}

	/**
	 * Mirrors startInappQuery with type "subs", except that it appends to querylist instead of
	 * clearing it, and it ends by calling finishSubsQuery.
	 */
	public static synchronized void startSubsQuery() {
		LogHelper.out(TAG, "开始连接查询Karmasgame-payutils-onBillingSetupFinished：" + subsList.size());
		querySubsRunnable = new GPTaskRunnable() {
			@Override
			public void run() {
				if (isQuerySubsFinish) {
					System.out.println("Jaltevia " + "Subs已经查询完毕，不要重复查询");
					return;
				}
				if (isQuerySubsRunnable) {
					System.out.println("Jaltevia " + "正在执行Subs查询Runnable，不要重复执行");
					return;
				}
				isQuerySubsRunnable = true;
				new Thread() {
					@Override
					public void run() {
						try {
							SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
							params.setSkusList(subsList).setType("subs");
							if (billingClient != null) {
								billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
									@Override
									public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
										try {
											isQuerySubsRunnable = false;
											if (billingResult != null) {
												int responseCode = billingResult.getResponseCode();
												if (responseCode == BillingClient.BillingResponseCode.OK) {
													// Appends to the in-app results gathered just
													// before, so the merge receives both kinds in a
													// single list.
													for (SkuDetails skuDetails : skuDetailsList) {
														if (skuDetails != null) {
															//得到sku对应的商品对象，并且更新到本地
															LogHelper.out(TAG, "Karamsgame:获取本地成功orijson：" + skuDetails.getOriginalJson());
															com.jaltevia.bean.SkuDetails sku = new com.jaltevia.bean.SkuDetails(Params.CONSTVALUE[269], skuDetails.getOriginalJson());
															LogHelper.out(TAG, "Karamsgame:获取本地成功：" + sku.toString());
															querylist.add(sku); //得到商品对象
														}
													}
													finishSubsQuery();
												} else if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE || responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
													// As for in-app, a connection-level code leaves the
													// runnable stored so that the setup callback
													// reissues the query.
													initGpService(mContext);
												} else {
													finishSubsQuery();
												}
											} else {
												initGpService(mContext);
											}
										} catch (Exception e) {
											LogHelper.exceptionOut(e.toString());
										}
									}
								});
							}
						} catch (Exception e) {
							LogHelper.exceptionOut(TAG + e.toString());
						}
					}
				}.start();
			}
		};

		execRunnable(querySubsRunnable);
	}

	/**
	 * 处理谷歌返回商品信息：更新到本地队列
	 *
	 * @param goodsList 谷歌返回商品集合
	 */
	public static synchronized void handleGooglePriceList(List<com.jaltevia.bean.SkuDetails> goodsList) {
		try {
			// Clears the in-flight flags so that a later initInAppEnvironment is turned away by
			// the completion check instead of the isQuerying check.
			isQuerying = false;
            isQueryInappRunnable = false;
            isQuerySubsRunnable = false;
			List<com.jaltevia.bean.SkuDetails> googlePriceList;
			// An empty stored list is filled by straight copy, with no ID comparison.
			if (KarmaSDK.getInstance().getGooglePriceList().size() == 0) {
				for (com.jaltevia.bean.SkuDetails goods : goodsList) {
					KarmaSDK.getInstance().getGooglePriceList().add(goods);
				}
			} else {
				for (com.jaltevia.bean.SkuDetails sku : goodsList) {
					boolean isIn = false;
					googlePriceList = KarmaSDK.getInstance().getGooglePriceList();
					for (com.jaltevia.bean.SkuDetails item : googlePriceList) {
						String itemIdString = sku.getSku();
						// Null entries in the stored list are skipped. Breaking right after remove
						// and add stops the for-each iterator from advancing over the list it just
						// modified.
						if (item != null && itemIdString.equals(item.getSku())) {
							googlePriceList.remove(item);
							googlePriceList.add(sku);
							isIn = true;
							break;
						}
					}
					if (!isIn) {
						googlePriceList.add(sku);
					}
				}
			}

			// Both flags are set again here because this method can be reached only through
			// finishSubsQuery.
			isQueryInappFinish = true;
			isQuerySubsFinish = true;
			System.out.println("Jaltevia " + "本地商品信息查询完毕");
		} catch (Exception e) {
			LogHelper.exceptionOut("handleGooglePriceListException:" + e.toString());
		}
	}

	/**
	 * Built once and then reused. It scans owned in-app purchases and, when the device supports
	 * them, subscriptions, and sends each purchase to analytics and to the server upload.
	 */
	public static void checkUnConsumeItems(final Context context) {
		if (checkConsumeRunnable == null) {
			checkConsumeRunnable = new GPTaskRunnable() {
				@Override
				public void run() {
					new Thread() {
						@Override
						public void run() {
							try {
								// If the client is not ready, the thread ends without setting
								// isCheckUnconsumeFinish, so onBillingSetupFinished replays the
								// scan after connecting.
								if (billingClient != null && billingClient.isReady()) {
									LogHelper.out(TAG, "开始排查登录未消耗，预注册奖励列表：" + GameHelp.getGPPreRegistGoodList().toString());
									// Every non-null owned in-app purchase is reported twice: once
									// as an analytics funnel event and once to the server, whose
									// success path consumes it.
									billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
										@Override
										public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
											boolean isSuc = false;
											if (list != null) {
												System.out.println("Jaltevia " + "登录后查询未消耗购买记录" + list.size());
												List<Purchase> datalist = new ArrayList<>();
												for (Purchase p : list) {
													if (p != null) {
														isSuc = true;
														datalist.add(p);
													}
												}
												if (isSuc) {
													for (int i = 0; i < datalist.size(); i++) {
														Purchase p = datalist.get(i);
														uploadNoInfoOrderToBigData(p);
														uploadKarmaServer(p);
													}
												}
											}

											// When the list is null or holds only nulls, the local
											// in-app order records are deleted, since Play reports
											// nothing outstanding.
											if (!isSuc) {
												Context context = KarmaSDK.getInstance().getContext();
												if (context != null) {
													System.out.println("Jaltevia " + "清空应用内支付所有订单");
													KarmaSDK.getInstance().getDatabase(context).deletePayInfo("inapp");
												}
											}
										}
									});

									// Subscriptions are queried only when Play says the device
									// supports that feature.
									BillingResult billingSubsResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

									if (billingSubsResult != null && billingSubsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										System.out.println("Jaltevia " + "该设备支持订阅功能");
										billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
											@Override
											public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
												System.out.println("Jaltevia " + "登录后查询未确认购买记录" + list.size());
												List<Purchase> datalist = new ArrayList<>();

												boolean isSuc = false;
												for (Purchase p : list) {
													if (p != null) {
														// An unacknowledged subscription is acknowledged
														// here, whether or not the server upload below
														// happens.
														if (p.isAcknowledged() == false) {
															//没有被确认，要确认一次
															acknowledge(p);
														}
														AccountIdentifiers accPayload = p.getAccountIdentifiers();
														if (accPayload == null) {
															// This return ends the whole callback, so the
															// remaining purchases and the upload loop below are
															// not reached.
															return;
														}
														String id = accPayload.getObfuscatedProfileId();
														if (id == null) {
															return;
														}
														LogHelper.out(TAG, "谷歌返回Acc信息：" + id);
														// The profile ID is rewritten by turning its first
														// "#" into the separator constant and then split on
														// it. Only a result with exactly two parts is
														// handled, and the second part is the SDK order ID
														// used for the database lookup.
														id = id.replaceFirst("#", Params.CONSTVALUE[72]);
														String[] ids = id.split(Params.CONSTVALUE[72]);
														if (ids.length == 2) {        //说明接入方是有callback信息
															String sdkId = ids[1];
															Context context = KarmaSDK.getInstance().getContext();
															if (context != null) {
																UserOrder item = KarmaSDK.getInstance().getDatabase(context).getPayInfo(sdkId);
																// A local record whose upload result is "1" was
																// already reported, so that purchase is skipped.
																if (item != null && item.getUploadResult().equals("1")) {
																	System.out.println("Jaltevia " + "登录后查询未确认购买记录，已上报成功不需处理");
																	continue;
																}
																isSuc = true;
																datalist.add(p);
															}
														}
													}
												}
												if (isSuc) {
													for (int i = 0; i < datalist.size(); i++) {
														Purchase p = datalist.get(i);
														uploadNoInfoOrderToBigData(p);
														uploadKarmaServer(p);
													}
												}
											}
										});
									}

									// Marked finished as soon as the async queries are issued, not
									// when their callbacks complete.
									isCheckUnconsumeFinish = true;
								}
							} catch (Exception e) {
								isCheckUnconsumeFinish = true;
								LogHelper.exceptionOut(e.toString());
							}
						}
					}.start();
				}
			};
		}
		execRunnable(checkConsumeRunnable);
	}

	/**
	 * Acknowledgement is fire-and-forget: the result code is only logged, and a failure is not
	 * retried here.
	 */
	public static void acknowledge(Purchase p) {
		try {
			if (billingClient != null) {
				AcknowledgePurchaseParams acknowledgePurchaseParams =
						AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(p.getPurchaseToken())
								.build();
				billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
						if (billingResult != null) {
							System.out.println(TAG + "Jaltevia " + "启动检查确认结果:" + billingResult.getResponseCode());
						}
					}
				});
			}
		} catch (Exception e) {
			LogHelper.exceptionOut(e.toString());
		}
	}

	/**
	 * Consuming an in-app purchase lets it be bought again and stops queryPurchasesAsync from
	 * returning it. The result code is only logged.
	 */
	public static void consume(Purchase p) {
		try {
			if (billingClient != null) {
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(p.getPurchaseToken())
								.build();
				billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
						if (billingResult != null) {
							System.out.println(TAG + "Jaltevia " + "启动检查消费结果:" + billingResult.getResponseCode());
						}
					}
				});
			}
		} catch (Exception e) {
			LogHelper.exceptionOut(e.toString());
		}
	}

	/**
	 * Marks the scan as finished, so neither execRunnable nor the setup callback will ever run
	 * checkConsumeRunnable.
	 */
	public static void setCheckUnconsumeDisable() {
        System.out.println("Jaltevia " + "禁用登录后查询未消耗");
        isCheckUnconsumeFinish = true;
	}

	/**
	 * 释放谷歌服务，等待自动连接
	 */
	public static void dispose() {
		if (billingClient != null) {
			if (billingClient.isReady()) {
				billingClient.endConnection();
			}
			billingClient = null;
			System.out.println("Jaltevia " + "PayUtils 谷歌服务释放完毕");
		}
	}

	/**
	 * Runs the pre-registration reward scan only when all of these hold: login was confirmed, a
	 * reward list exists, the client exists, all startup billing work is done, and no scan is
	 * already running.
	 */
	public static void onResume() {
		if (!KarmaSDK.getInstance().isCheckLoginSuc()) {
			return;
		}
		if (GameHelp.getGPPreRegistGoodList().size() == 0) {
			return;
		}
		if (billingClient != null && isQueryInappFinish && isQuerySubsFinish && isCheckUnconsumeFinish && !isQueryPreRegistIng) {
			System.out.println("Jaltevia " + "PayUtils onResume预注册检测:开始服务");
			// Set before the call so that execRunnable's early-exit check passes and repeated
			// resumes do not start a second scan.
			isQueryPreRegistIng = true;
			startQueryPreRegist();
		} else {
			System.out.println("Jaltevia " + "PayUtils onResume预注册检测:谷歌服务未初始化");
		}
	}

	public static void startQueryPreRegist() {
		queryPreRegistRunnable = new GPTaskRunnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						try {
							if (billingClient != null && billingClient.isReady()) {
								LogHelper.out(TAG, "开始查询预注册奖励列表：" + GameHelp.getGPPreRegistGoodList().toString());
								// The subscription response is received and ignored; only in-app
								// purchases are checked for rewards.
								billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
									@Override
									public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
									}
								});

								billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
									@Override
									public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
										boolean isSuc = false;
										if (list != null) {
											System.out.println("Jaltevia " + "登录后查询未消耗购买记录" + list.size());
											List<Purchase> datalist = new ArrayList<>();
											for (Purchase p : list) {
												if (p != null) {
													isSuc = true;
													datalist.add(p);
												}
											}
											if (isSuc) {
												for (int i = 0; i < datalist.size(); i++) {
													Purchase p = datalist.get(i);
													ArrayList<String> l = p.getSkus();
													// A purchase counts as a reward only when every one
													// of its SKUs is in the reward list; for example,
													// ["a","b"] with only "a" listed is not a reward.
													if (GameHelp.getGPPreRegistGoodList().containsAll(l)) {
														uploadPreRegistEvent(p);
													}
												}
											}
										}

										if (!isSuc) {
											Context context = KarmaSDK.getInstance().getContext();
											if (context != null) {
												System.out.println("Jaltevia " + "清空应用内支付所有订单");
												KarmaSDK.getInstance().getDatabase(context).deletePayInfo("inapp");
											}
										}
									}
								});
								// Cleared as soon as the queries are issued. If the client was not
								// ready, the flag stays true so that the setup callback replays
								// the scan.
								isQueryPreRegistIng = false;
							}
						} catch (Exception e) {
							isQueryPreRegistIng = false;
							LogHelper.exceptionOut(e.toString());
						}
					}
				}.start();
			}
		};

		execRunnable(queryPreRegistRunnable);
	}

	/**
	 * Sends a "Success" pay funnel event for a purchase, skipping reward items and purchases whose
	 * raw purchaseState is not "0". Order details come from one of three places: the local order
	 * database, when the v3 profile ID carries an SDK order ID; a JSON copy saved in preferences
	 * under the SKU list; or the v2 developer payload JSON.
	 */
	public static void uploadNoInfoOrderToBigData(Purchase p) {
		try {
			Context context = KarmaSDK.getInstance().getContext();
			if (context == null) {
				return;
			}
			if (p == null) {
				return;
			}
			ArrayList<String> itemList = p.getSkus();
			if (GameHelp.getGPPreRegistGoodList().containsAll(itemList)) {
				return;
			}
			String receiptData = p.getOriginalJson();
			JSONObject data = new JSONObject(receiptData);
			String prepareCode = data.optString("purchaseState", "");
			// A missing purchaseState defaults to "" and also stops here.
			if (!"0".equals(prepareCode)) {
				return;
			}
			String developerPayload = p.getDeveloperPayload();
			// An empty developer payload marks a v3 purchase, whose order link lives in the
			// account identifiers.
			if (developerPayload == null || TextUtils.isEmpty(developerPayload)) {

				LogHelper.out(TAG, "uploadNoInfoOrderToBigData当前订单为v3版本订单");

				AccountIdentifiers accPayload = p.getAccountIdentifiers();
				if (accPayload == null) {
					return;
				}
				String accMessage = accPayload.getObfuscatedAccountId();
				if (accMessage == null) {
					return;
				}
				String gameMessage = accPayload.getObfuscatedProfileId();
				if (gameMessage != null) {
					LogHelper.out(TAG, "uploadNoInfoOrderToBigData谷歌返回Acc信息处理后：" + accMessage);
					LogHelper.out(TAG, "uploadNoInfoOrderToBigData谷歌返回Game信息处理后：" + gameMessage);
					String[] ids = gameMessage.replaceFirst("#", Params.CONSTVALUE[72]).split(Params.CONSTVALUE[72]);
					if (ids.length == 2) {        //说明接入方是有callback信息的
						String sdkId = ids[1];
						UserOrder info = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).getPayInfo(sdkId);
						String transId = info.getTransId();
						if (info.isNoPlatformOrder()) {
							String timeStrings = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", p.getPurchaseTime());
							transId = timeStrings + accMessage;
						}
						PayEventBean payEvent = new PayEventBean(info.getPayId());
						String googleTransId = p.getOrderId();
						payEvent.setPayStatus("Success");
						payEvent.setFailCode("");
						payEvent.setFailReason("");
						payEvent.setPlatformTransid(transId);
						payEvent.setThirdTransid(googleTransId);
						payEvent.setStep("sdk_pay_launchUI");
						payEvent.setProductSn(info.getProductSn());
						payEvent.setIap(p.getSkus().toString());
						payEvent.setRetryTimes("0");
						payEvent.setTransTime(String.valueOf(p.getPurchaseTime()));
						payEvent.setPayToken(String.valueOf(p.getPurchaseToken()));
						String eventData = new Gson().toJson(payEvent);
						GameUtils.uploadPayPunnel(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventData);
					} else {
						// The preference key is the SKU list's toString, so a purchase of
						// ["gem_100"] is looked up under "[gem_100]".
						String payinfor = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", p.getSkus().toString());
						System.out.println("Jaltevia " + "uploadNoInfoOrderToBigData，官方正式：" + payinfor);
						if (!TextUtils.isEmpty(payinfor)) {
							UserOrder info = new Gson().fromJson(payinfor, UserOrder.class);
							String transId = info.getTransId();
							if (info.isNoPlatformOrder()) {
								String timeStrings = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", p.getPurchaseTime());
								transId = timeStrings + accMessage;
								info.setTransId(transId);
							}
							PayEventBean payEvent = new PayEventBean(info.getPayId());
							String googleTransId = p.getOrderId();
							payEvent.setPayStatus("Success");
							payEvent.setFailCode("");
							payEvent.setFailReason("");
							payEvent.setPlatformTransid(transId);
							payEvent.setThirdTransid(googleTransId);
							payEvent.setStep("sdk_pay_launchUI");
							payEvent.setProductSn(info.getProductSn());
							payEvent.setIap(p.getSkus().toString());
							payEvent.setRetryTimes("0");
							payEvent.setTransTime(String.valueOf(p.getPurchaseTime()));
							payEvent.setPayToken(String.valueOf(p.getPurchaseToken()));
							String eventData = new Gson().toJson(payEvent);
							GameUtils.uploadPayPunnel(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventData);
						}
					}
				} else {
					// With no profile ID at all, the lookup falls back to the same preference copy
					// keyed by the SKU list.
					String payinfor = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", p.getSkus().toString());
					System.out.println("Jaltevia " + "uploadNoInfoOrderToBigData，官方正式：" + payinfor);
					if (!TextUtils.isEmpty(payinfor)) {
						UserOrder info = new Gson().fromJson(payinfor, UserOrder.class);
						String transId = info.getTransId();
						if (info.isNoPlatformOrder()) {
							String timeStrings = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", p.getPurchaseTime());
							transId = timeStrings + accMessage;
							info.setTransId(transId);
						}
						PayEventBean payEvent = new PayEventBean(info.getPayId());
						String googleTransId = p.getOrderId();
						payEvent.setPayStatus("Success");
						payEvent.setFailCode("");
						payEvent.setFailReason("");
						payEvent.setPlatformTransid(transId);
						payEvent.setThirdTransid(googleTransId);
						payEvent.setStep("sdk_pay_launchUI");
						payEvent.setProductSn(info.getProductSn());
						payEvent.setIap(p.getSkus().toString());
						payEvent.setRetryTimes("0");
						payEvent.setTransTime(String.valueOf(p.getPurchaseTime()));
						payEvent.setPayToken(String.valueOf(p.getPurchaseToken()));
						String eventData = new Gson().toJson(payEvent);
						GameUtils.uploadPayPunnel(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventData);
					}
				}
			} else {
				LogHelper.out(TAG, "当前订单为v2版本订单");
				// In v2 purchases the developer payload is JSON, and its cpPayload field is a
				// nested JSON string that carries productSn.
				JSONObject carryNode = new JSONObject(developerPayload);
				String uid = carryNode.optString("userId");
				String transId = carryNode.optString("transId");
				// An empty transId is rebuilt from the purchase time plus the payload's userId, in
				// the same form as the v3 rule.
				if (TextUtils.isEmpty(transId)) {
					long purchaseTime = p.getPurchaseTime();
					transId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + uid;
				}
				String payloadString = carryNode.optString("cpPayload");
				String sdkId = carryNode.optString("payId");
				JSONObject CPayload = new JSONObject(payloadString);
				String productSn = CPayload.optString("productSn");
				PayEventBean payEvent = new PayEventBean(sdkId);
				String googleTransId = p.getOrderId();
				payEvent.setPayStatus("Success");
				payEvent.setFailCode("");
				payEvent.setFailReason("");
				payEvent.setPlatformTransid(transId);
				payEvent.setThirdTransid(googleTransId);
				payEvent.setStep("sdk_pay_launchUI");
				payEvent.setProductSn(productSn);
				payEvent.setIap(p.getSkus().toString());
				payEvent.setRetryTimes("0");
				payEvent.setTransTime(String.valueOf(p.getPurchaseTime()));
				payEvent.setPayToken(String.valueOf(p.getPurchaseToken()));
				String eventData = new Gson().toJson(payEvent);
				GameUtils.uploadPayPunnel(context, "sdk_pay_handleCallback", "330004", "SdkPayFunnel", eventData);
			}
		} catch (Exception e) {
			LogHelper.exceptionOut(e.toString());
		}
	}

	/**
	 * Reports a purchase to the server so it can be credited. Reward items are diverted to
	 * uploadPreRegistEvent, and other purchases need the key from app meta-data and a raw
	 * purchaseState of "0". The UserOrder is taken from the database, from preferences or from the
	 * v2 payload, and TaskUploadGooglePayByConsume then signs, encrypts, stores and sends it,
	 * consuming the purchase afterwards.
	 */
	public static void uploadKarmaServer(Purchase p) {
		try {
			Context context = KarmaSDK.getInstance().getContext();
			if (context == null) {
				return;
			}
			if (p == null) {
				return;
			}
			ArrayList<String> itemList = p.getSkus();
			if (GameHelp.getGPPreRegistGoodList().containsAll(itemList)) {
				uploadPreRegistEvent(p);
				return;
			}

			// Without this meta-data value the purchase is neither reported nor consumed, so it
			// stays owned.
			Object PublicKey = GameUtils.getMetaDataValue(context, Params.CONSTVALUE[130]);
			if (PublicKey == null) {
				return;
			}

			String receiptData = p.getOriginalJson();
			JSONObject data = new JSONObject(receiptData);
			String prepareCode = data.optString("purchaseState", "");
			if (!"0".equals(prepareCode)) {
				return;
			}

			String orderId = p.getOrderId();

			String developerPayload = p.getDeveloperPayload();
			if (developerPayload == null || TextUtils.isEmpty(developerPayload)) {

				LogHelper.out(TAG, "当前订单为v3版本订单");

				LogHelper.out(TAG, "谷歌支付原信息：" + receiptData);

				// 解析
				AccountIdentifiers accPayload = p.getAccountIdentifiers();
				if (accPayload == null) {
					return;
				}
				String accMessage = accPayload.getObfuscatedAccountId();
				if (accMessage == null) {
					return;
				}
				LogHelper.out(TAG, "谷歌返回AccInfo信息：" + accMessage + ",长度：" + accMessage.length());
				String gameMessage = accPayload.getObfuscatedProfileId();
				if (gameMessage != null) {
					LogHelper.out(TAG, "谷歌返回GameInfo信息：" + gameMessage + ",长度：" + gameMessage.length());
					LogHelper.out(TAG, "谷歌返回Acc信息处理后：" + accMessage);
					LogHelper.out(TAG, "谷歌返回Game信息处理后：" + gameMessage);
					String[] ids = gameMessage.replaceFirst("#", Params.CONSTVALUE[72]).split(Params.CONSTVALUE[72]);
					if (ids.length == 2) {        //说明接入方是有callback信息的
						String sdkId = ids[1];
						UserOrder infor = KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).getPayInfo(sdkId);        //查询数据库

						// Same transaction ID rule as in the analytics path: the time string
						// followed by the account ID.
						if (infor.isNoPlatformOrder()) {
							String timeStrings = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", p.getPurchaseTime());
							String tbOrder = timeStrings + accMessage;
							infor.setTransId(tbOrder);
						}

						String gameVer = infor.getGameVersion();
						String castleV = infor.getCastleLevel();
						String RoleId = infor.getRoleId();
						String roleV = infor.getRoleLevel();

						System.out.println("Jaltevia " + "未消耗订单二次上报" + p.getOrderId());
						TaskUploadGooglePayByConsume(infor, orderId, receiptData, gameVer, castleV, RoleId, roleV, p);
					} else {
						String payinfor = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", p.getSkus().toString());
						System.out.println("Jaltevia " + "未消耗订单二次上报，官方正式：" + payinfor);
						if (!TextUtils.isEmpty(payinfor)) {
							UserOrder infor = new Gson().fromJson(payinfor, UserOrder.class);
							String uid = infor.getTransId();
							if (infor.isNoPlatformOrder()) {
								String timeStrings = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", p.getPurchaseTime());
								String tbOrder = timeStrings + accMessage;
								infor.setTransId(tbOrder);
							}

							System.out.println("Jaltevia " + "未消耗订单二次上报" + p.getOrderId());
							// The exception funnel event records which fallback source supplied
							// the order before the upload.
							GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer2", "3300108", "SdkPayFunnel", "上报订单到服务器2：" + "Jaltevia " + "未消耗订单二次上报" + p.getOrderId() + p.getOriginalJson());
							TaskUploadGooglePayByConsume(infor, orderId, receiptData, infor.getGameVersion(),
									infor.getCastleLevel(), infor.getRoleId(), infor.getRoleLevel(), p);
						}
					}
				} else {
					String payinfor = GameUtils.getValuefromSpByHisoka(context, "KarmaGPV3Pay", p.getSkus().toString());
					System.out.println("Jaltevia " + "未消耗订单二次上报，官方正式：" + payinfor);
					if (!TextUtils.isEmpty(payinfor)) {
						UserOrder infor = new Gson().fromJson(payinfor, UserOrder.class);
						String uid = infor.getTransId();
						if (infor.isNoPlatformOrder()) {
							String timeStrings = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", p.getPurchaseTime());
							String tbOrder = timeStrings + accMessage;
							infor.setTransId(tbOrder);
						}
						System.out.println("Jaltevia " + "未消耗订单二次上报" + p.getOrderId());
						GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "startGoogleUploadKarmaServer3", "3300107", "SdkPayFunnel", "上报订单到服务器3：" + p.getOrderId() + p.getOriginalJson());
						TaskUploadGooglePayByConsume(infor, orderId, receiptData, infor.getGameVersion(),
								infor.getCastleLevel(), infor.getRoleId(), infor.getRoleLevel(), p);
					}
				}
			} else {
				LogHelper.out(TAG, "当前订单为v2版本订单");
				//旧版本逻辑
				JSONObject carryNode = new JSONObject(developerPayload);
				String uid = carryNode.optString("userId");
				String transId = carryNode.optString("transId", "");
				if (TextUtils.isEmpty(transId)) {
					long purchaseTime = p.getPurchaseTime();
					transId = GameHelp.getTimeByTimeStamp("yyyyMMddHHmmss", purchaseTime) + uid;
				}
				String commodityName = carryNode.optString("goodsName");
				String CPayload = carryNode.optString("cpPayload");
				double amount = carryNode.optDouble("amount");
				String currency = carryNode.optString("currency");
				String noticeUrl = carryNode.optString("notice");
				String serverId = carryNode.optString("servId");
				String payType = carryNode.optString("payType");

				// The v2 path rebuilds the whole order from the payload fields. The meta-data
				// value is stored through setRSA_PRIVATE, which TaskUploadGooglePayByConsume later
				// passes to RSAUtils.sign.
				UserOrder infor = new UserOrder();
				infor.setUserId(uid);
				infor.setTransId(transId);
				infor.setGoodsName(commodityName);
				infor.setMarkMsg(CPayload);
				infor.setAmount(amount);
				infor.setCurrency(currency);
				infor.setNoticeUrl(noticeUrl);
				infor.setServerId(serverId);
				// The product ID is the SKU list's string form, such as "[gem_100]", not a single
				// SKU.
				infor.setProductId(p.getSkus().toString());
				infor.setRSA_PRIVATE(String.valueOf(PublicKey));
				infor.setPayType(payType);
				String gameVer = carryNode.optString("gameVer");
				String RoleId = carryNode.optString("roleId");
				String roleV = carryNode.optString("roleLevel");
				String castleV = carryNode.optString("castleLevel");

				System.out.println("Jaltevia " + "未消耗订单二次上报" + p.getOrderId());
				TaskUploadGooglePayByConsume(infor, orderId, receiptData, gameVer, castleV, RoleId, roleV, p);
			}
		} catch (Exception e) {
			// Any failure while building the order consumes the purchase, so later scans will not
			// return it again, and an exception funnel event is sent.
			consume(p);
			GameUtils.uploadPayExceptionPunnel(KarmaSDK.getInstance().getContext(), "startUploadKarmaServerException", "3300109", "SdkPayFunnel", e.toString());
			LogHelper.exceptionOut("uploadKarmaServer：" + e.toString());
		}
	}

	/**
	 * Proceeds only with a context, a purchase, a confirmed login and a non-empty reward list. It
	 * logs a send event, then posts a signed claim on a new thread and passes the response to
	 * syncPreRegistResult.
	 */
	public static void uploadPreRegistEvent(final Purchase p) {
		Context context = KarmaSDK.getInstance().getContext();
		if (context == null) {
			return;
		}
		if (p == null) {
			return;
		}
		if (KarmaSDK.getInstance().isCheckLoginSuc() == false) {
			return;
		}
		if (GameHelp.getGPPreRegistGoodList().size() == 0) {
			return;
		}

		LogHelper.out(TAG, "发现了预注册奖励：" + p.getOriginalJson());

		String iap = p.getSkus().toString();
		String payToken = p.getPurchaseToken();

		JsonObject biData = new JsonObject();
		biData.addProperty("iap", iap);
		biData.addProperty("payToken", payToken);
		GameUtils.uploadSDKInnerEvent(context, "sdk_preregist_awards_send", null, "SDKPreRegistAwards", biData.toString());

		new Thread() {
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					Long thirteenTimeLong = GameHelp.getThirteenTimeLong();
					// The request body starts from the purchase's raw JSON and adds the app,
					// channel, user, device, role, server and millisecond timestamp fields.
					JsonObject jsonObject = new Gson().fromJson(p.getOriginalJson(), JsonObject.class);
					jsonObject.addProperty("appId", GameHelp.getAppId(null));
					jsonObject.addProperty("cpId", GameHelp.getCpId(null));
					jsonObject.addProperty("channelId", GameHelp.getChannelId(null));
					jsonObject.addProperty("userId", KarmaSDK.mDataBean.getUserId());
					jsonObject.addProperty("deviceId", GameHelp.getDeviceCode());
					jsonObject.addProperty("roleId", KarmaSDK.mDataBean.getRoleId());
					jsonObject.addProperty("serverId", KarmaSDK.mDataBean.getZoneId());
					jsonObject.addProperty("timestamp", thirteenTimeLong);

					// 以上这些补全的信息，必须要在下面这些操作前一步完成——字典排序，Md5 加密，完成签名
					JsonParser jsonParser = new JsonParser();
					JsonElement req = jsonParser.parse(jsonObject.toString());
					// Keys are sorted so the concatenation below follows a fixed order that the
					// receiver can rebuild.
					JsonUtil.sort(req);
					jsonObject = req.getAsJsonObject();
					Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
					Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
					String temp = "";
					while (iterator.hasNext()) {
						Map.Entry<String, JsonElement> next = iterator.next();
						// The sign input is each key followed by its value, in sorted order, with
						// the key from getFBFriendKey appended; {"a":"1","b":"2"} becomes "a1b2"
						// plus that key, and then its MD5 hex.
						temp += next.getKey() + next.getValue().getAsString();
					}

					temp += GameHelp.getFBFriendKey();
					String md5String = MD5Util.md5Hex(temp);
					jsonObject.addProperty("sign", md5String);

					// The body is sorted again after sign is added, so sign also sits in key
					// order.
					jsonParser = new JsonParser();
					req = jsonParser.parse(jsonObject.toString());
					JsonUtil.sort(req);

					jsonObject = req.getAsJsonObject();
					JSONObject jsonObjectResult = ConnectionNet.sendPostRequestByJson(GameHelp.getUserUrl() + "sdk/android/v1/registry/report.json", jsonObject.toString(), context);

					// A null response skips syncPreRegistResult, so the purchase is not consumed
					// and a later scan finds it again.
					if (jsonObjectResult != null) {

						int tempstatusCode = jsonObjectResult.optInt(Params.CONSTVALUE[26], 0);
						String message = jsonObjectResult.optString(Params.CONSTVALUE[27], "");

						LogHelper.out(TAG, "预注册发送结果：" + message);

						// Two levels decide the outcome: the HTTP status in the wrapper, then a
						// code inside the message JSON. Only an inner code of 200 is passed on as
						// success.
						if (tempstatusCode == 200) {
							//预注册请求成功
							JSONObject result = new JSONObject(message);
							int code = result.optInt(Params.CONSTVALUE[74], 0);
							String msg = result.optString(Params.CONSTVALUE[214], "");
							if (code == 200) {
								syncPreRegistResult(iap, payToken, code, "Success", p);
							} else {
								syncPreRegistResult(iap, payToken, code, msg, p);
							}
						} else {
							syncPreRegistResult(iap, payToken, tempstatusCode, message, p);
						}
					}
				} catch (Exception e) {
					LogHelper.exceptionOut(e.toString());
				}
			}
		}.start();
	}

	/**
	 * Always logs the claim result when a context exists, and consumes the reward purchase only
	 * for code 200. Without a context, neither the event nor the consume happens.
	 */
	public static void syncPreRegistResult(String iap, String payToken, int code, String innerMessage, Purchase p) {
		Context context = KarmaSDK.getInstance().getContext();
		if (context != null) {
			JsonObject biData = new JsonObject();
			biData.addProperty("iap", iap);
			biData.addProperty("payToken", payToken);
			biData.addProperty("code", code);
			biData.addProperty("message", innerMessage);
			GameUtils.uploadSDKInnerEvent(context, "sdk_preregist_awards_send_res", null, "SDKPreRegistAwards", biData.toString());
			if (code == 200) {
				//成功了，直接消耗商品
				LogHelper.out(TAG, "上报服务端预注册成功，消耗商品");
				consume(p);
			}
		}
	}

	/**
	 * Runs on its own thread. It signs a formatted order string, encrypts a JSON of the order,
	 * saves both locally, and posts them to the pay endpoint. An HTTP 200 consumes the purchase;
	 * the response body then decides whether the local record is deleted or kept with an empty
	 * update.
	 */
	public static void TaskUploadGooglePayByConsume(final UserOrder infor, final String channelTransId, final String origionData, final String gameV, final String castleV, final String roleid, final String roleV, final Purchase p) {
		new Thread() {
			public void run() {
				try {
					System.out.println("GooglePlayActivity -- " + "订单上报开始");
                    Activity activity = PluginManager.getInstance().getActivity();
                    if(activity == null) {
                        return;
                    }
					// Returning here, or on an empty transId below, leaves the purchase
					// unconsumed.
					if (infor == null) {
						return;
					}
					String encryptMessage = String.format(Params.CONSTVALUE[207], infor.getTransId(), channelTransId, infor.getGoodsName(),
							GameHelp.getCpId(activity), GameHelp.getAppId(activity), infor.getAppName(), infor.getCpName(), infor.getUserId(),
							infor.getMarkMsg(), infor.getAmount(), infor.getCurrency(), infor.getNoticeUrl());
					LogHelper.out("GooglePlayActivity -- " + "辅助测试", encryptMessage);
					// The signature covers the formatted template fields, while the payload below
					// is encrypted separately with getRSA_PUBLIC.
					String signUpData = RSAUtils.sign(encryptMessage, infor.getRSA_PRIVATE());

					JSONObject jo = new JSONObject();
					if (TextUtils.isEmpty(infor.getTransId())) {
						System.out.println("GooglePlayActivity -- " + "Karmasgame空订单，忽略上报");
						return;
					}
					LogHelper.out("Jaltevia ", "infor-appname:" + infor.getAppName() + ",infor-cpname:" + infor.getCpName());
					// Records this transaction ID in the SDK's map before the request is sent.
					KarmaSDK.getInstance().getPayTransIdMap().put(infor.getTransId(), true);
					jo.putOpt(Params.CONSTVALUE[62], infor.getTransId());
					jo.putOpt(Params.CONSTVALUE[35], channelTransId);
					jo.putOpt(Params.CONSTVALUE[47], infor.getGoodsName());
					jo.putOpt(Params.CONSTVALUE[21], infor.getUserId());
					jo.putOpt(Params.CONSTVALUE[49], infor.getMarkMsg());
					jo.putOpt(Params.CONSTVALUE[14], String.valueOf(infor.getAmount()));
					jo.putOpt(Params.CONSTVALUE[43], infor.getCurrency());
					jo.putOpt(Params.CONSTVALUE[51], infor.getNoticeUrl());
					jo.putOpt(Params.CONSTVALUE[52], origionData);
					jo.putOpt(Params.CONSTVALUE[55], infor.getServerId());
					jo.putOpt(Params.CONSTVALUE[294], infor.getProductId());
					jo.putOpt(Params.CONSTVALUE[67], infor.getLanguage());
					jo.putOpt(Params.CONSTVALUE[41], GameHelp.getCpId(activity));
					jo.putOpt(Params.CONSTVALUE[31], GameHelp.getAppId(activity));
					jo.putOpt(Params.CONSTVALUE[32], infor.getAppName());
					jo.putOpt(Params.CONSTVALUE[42], infor.getCpName());
					jo.putOpt(Params.CONSTVALUE[36], GameHelp.getChannelId(activity));
					jo.putOpt(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
					jo.putOpt(Params.CONSTVALUE[110], GameHelp.getAndroidID(activity));
					jo.putOpt(Params.CONSTVALUE[18], GameHelp.getCountry());
                    jo.putOpt(Params.CONSTVALUE[65], activity.getPackageName());

					// Matches the server's product split: "subs" maps to goodsType "1", and every
					// other payType maps to "0".
					if (infor.getPayType().equals("subs")) {
						jo.putOpt("goodsType", "1");
					} else {
						jo.putOpt("goodsType", "0");
					}
					PlatformInfoBean platformInfor = new PlatformInfoBean(activity, gameV, castleV, roleV, roleid);
					jo.putOpt("platformInfo", new Gson().toJson(platformInfor));

					LogHelper.out("GooglePlayActivity-", "encrypt:" + jo.toString());
					String encryptData = RSAUtils.encrypt(jo.toString().trim().getBytes(), infor.getRSA_PUBLIC());

					DataSDK mData = new DataSDK(KarmaSDK.getInstance().getContext());
					mData.setTransId(infor.getTransId());
					mData.setSignedData(signUpData);
					mData.setEncryptedData(encryptData);
					// The signed and encrypted data is stored before sending and deleted only on a
					// confirmed success, so a failed upload leaves the row in place.
					KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).insert(Params.CONSTVALUE[95], mData);

					JSONObject jsonItem = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					jsonItem.putOpt(Params.CONSTVALUE[57], signUpData);
					jsonItem.putOpt(Params.CONSTVALUE[46], encryptData);
					jsonArray.put(jsonItem);
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put(Params.CONSTVALUE[44], jsonArray.toString());
					LogHelper.out("GooglePlayActivity -- ", "开始上报订单");
					LogHelper.out("payStep", "查漏单第三步，订单开始上报--" + dataMap.toString());

					//取实例化参数中的API地址
					String webUrl = GameHelp.getUserUrl();
					String apiUrl = Params.INTERFACE[14];
					JSONObject dataInfor = ConnectionNet.connectServiceForPay(webUrl + apiUrl, dataMap, KarmaSDK.getInstance().getContext());

					if (dataInfor.optInt(Params.CONSTVALUE[26]) == 200) {

                        // Consumption happens on HTTP 200 before the body is parsed, so a body
                        // reporting failure still leaves the purchase consumed.
                        consume(p);

						String jsonString = dataInfor.optString(Params.CONSTVALUE[27]);
						LogHelper.out("GooglePlayActivity -- -支付上报结果：", jsonString);
						JSONObject result = null;
						try {
							result = new JSONObject(jsonString);
							int succ = result.optInt(Params.CONSTVALUE[54]);
							int code = result.optInt(Params.CONSTVALUE[74]);
							// Either the success field or the code field being 200 counts as
							// success.
							if (succ == 200 || code == 200) {
                                boolean isFirstCharge = result.optBoolean("isFirstCharge", false);
								LogHelper.out("GooglePlayActivity -- ", "删除google订单" + infor.getTransId()+",是否首充"+isFirstCharge);
								LogHelper.out("payStep", "查漏单第四步，订单上报完成，删除本地订单");
								KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).deleteOneData(Params.CONSTVALUE[95], infor.getTransId());
								// On success the local row is deleted and the pay record for the
								// SDK ID is updated; checkUnConsumeItems checks that record's
								// upload result to skip orders already reported.
								KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updatePayInfo(infor.getSdkId());
							} else {
								KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateOneData(Params.CONSTVALUE[95], infor.getTransId(), "");
							}
						} catch (JSONException e) {
							KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateOneData(Params.CONSTVALUE[95], infor.getTransId(), "");
							e.printStackTrace();
						}
					} else {
						KarmaSDK.getInstance().getDatabase(KarmaSDK.getInstance().getContext()).updateOneData(Params.CONSTVALUE[95], infor.getTransId(), "");
					}
				} catch (Exception e) {
					// Any unexpected error in the thread consumes the purchase.
					consume(p);
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static void queryItemsInfo() {

	}

}
