/*
 * Adapts the Helpshift library to the provider interface that CSSDK dispatches to. initApplication
 * installs Helpshift using manifest meta-data. Each screen-opening method stores the Activity,
 * then builds the same two maps from the player's DataBean: a metadata map and a custom issue
 * field carrying a payment tier. It passes both to the matching Helpshift call. login identifies
 * the player by role id, and getUnReadMsgCount requests an unread count and relays it through an
 * events listener to the caller's callback.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;

import java.util.HashMap;
import java.util.Map;

public class HelpShiftX extends BaseCSClass {

	private static String TAG = "HELP_SHIFT:";

	/** Activity上下文 */
	private Activity mAct = null;

	/** unReadMsgCallback */
	private CSUnReadCountCB mUnReadCb = null;

	@Override
	public void initApplication(Context context, String language, Application application) {

		// Passed to Helpshift.install with library logging and in-app notifications both switched
		// off.
		Map<String, Object> installConfig = new HashMap<String, Object>();

		try {
			/*apiKey*/
			final Object helpshiftApi = GameUtils.getMetaDataValue(context, Params.CONSTVALUE[127]);
			// Each meta-data value is optional; a missing key leaves an empty string instead of
			// null.
			String vApi = "";
			if(helpshiftApi != null){
				vApi =  String.valueOf(helpshiftApi);
			}

			/*domainName*/
			final Object helpshiftDomain = GameUtils.getMetaDataValue(context, Params.CONSTVALUE[128]);
			String vDomain = "";
			if(helpshiftDomain != null){
				vDomain =  String.valueOf(helpshiftDomain);
			}

			/*appId*/
			final Object helpshiftAppId = GameUtils.getMetaDataValue(context, Params.CONSTVALUE[129]);
			String vAppId = "";
			if(helpshiftAppId != null){
				vAppId =  String.valueOf(helpshiftAppId);
			}

			/*apikey不输出明文*/
			LogHelper.out(TAG, "apikey:"+(vApi.isEmpty() ? "" : "***")+",domain:"+vDomain+",appid:"+vAppId+",language:"+language);

			installConfig.put("enableLogging", false);
			installConfig.put("enableInAppNotification", false);
			// Any exception here, including one from install, is caught and logged, so startup
			// continues without Helpshift.
			Helpshift.install(application, vAppId, vDomain, installConfig);

			this.setDelegate();

		} catch (Exception e) {
			LogHelper.exceptionOut("HelpShift-initApplication:"+e.toString());
		}
	}


	/*配置额外添加的配置*/
	private HashMap<String, Object> transferMap(DataBean dataBean){
		// The device id lookup below reads mAct, so every caller sets mAct before building this
		// map.
		HashMap<String, Object> map = new HashMap<String, Object>();

		/*自定义转化*/
		/*UserId*/
		map.put(Params.CONSTVALUE[21], dataBean.getUserId());
		/*角色ID*/
		map.put(Params.CONSTVALUE[283], dataBean.getRoleId());
		/*角色名称*/
		map.put(Params.CONSTVALUE[117], dataBean.getRoleName());
		/*角色等级*/
		map.put(Params.CONSTVALUE[118], dataBean.getRoleLevel());
		/*区服编号*/
		map.put(Params.CONSTVALUE[55], dataBean.getZoneId());
		/*角色创建时间(角色创建的时间戳时间转成日期时间格式）*/
		long dataTime = Long.valueOf(dataBean.getCreateTime());
		// The create time parsed just above sits outside the try block, so a null or non-numeric
		// value throws NumberFormatException out to the screen method that called this.
		String strDataTime = GameHelp.getTimeByTimeStamp(Params.CONSTVALUE[202], dataTime);
		map.put(Params.CONSTVALUE[282], strDataTime);
		/*主城的等级*/
		map.put(Params.CONSTVALUE[284], dataBean.getCastleLevel());
		/*客户设备号*/
		map.put(Params.CONSTVALUE[110], GameHelp.getAndroidID(mAct));
		/*客户所属国家*/
		map.put(Params.CONSTVALUE[40], GameHelp.getCountry());

		map.put("deviceId", GameHelp.getDeviceCode());

		//付费用户等级
		//1：未付费，2：小R[1~100], 3:中R[100~1000],4:大R[1000+]
		map.put("paidUser", 1);
		// The tier starts at 1 and is raised by total cost. "100" gives 2, "100.5" gives 3 and
		// "1000.01" gives 4, while "0", a negative or an empty value keeps 1. An unparsable value
		// is caught and also keeps 1.
		try {
			String totalCost = dataBean.getTotalCost();
			if(totalCost != null && !TextUtils.isEmpty(totalCost)){
				Double total = Double.valueOf(totalCost);
				if(total > 1000){
					map.put("paidUser", 4);
				}else if(100< total && total<=1000){
					map.put("paidUser", 3);
				}else if(0<total && total<=100){
					map.put("paidUser", 2);
				}
			}

		} catch (Exception e) {
			LogHelper.exceptionOut("Helpshift-transferMap():"+e.toString());
		}

		LogHelper.out(TAG, "helpshift-userinfo:"+map.toString());

		return map;
	}

	/*请将此字段设置为「Payment Tier」，类型为数字*/
	private Map<String, Object> transferCustomIssueFields(DataBean dataBean){

		// Uses the same tier rule as paidUser, stored as a string inside a nested map typed as a
		// number. If parsing throws, payment_tier is never put and an empty map is returned.
		Map<String, Object> map = new HashMap<String, Object>();

		try {
			Map<String, Object> paymentTier = new HashMap<String, Object>();
			paymentTier.put("type", "number");
			paymentTier.put("value","1");

			String totalCost = dataBean.getTotalCost();
			if(totalCost != null && !TextUtils.isEmpty(totalCost)){
				Double total = Double.valueOf(totalCost);
				if(total > 1000){
					paymentTier.put("value","4");

				}else if(100< total && total<=1000){
					paymentTier.put("value","3");

				}
				else if(0<total && total<=100){
					paymentTier.put("value","2");

				}
			}
			//1：未付费，2：小R[1~100], 3:中R[100~1000],4:大R[1000+]
			LogHelper.out(TAG, "payment_tier:"+paymentTier);

			map.put("payment_tier",paymentTier);
			LogHelper.out(TAG, "customIssueFields:"+map);

		} catch (Exception e) {
			LogHelper.exceptionOut("Helpshift-transferCustomIssueFields():"+e.toString());
		}

		return map;
	}


	@Override
	public void showConversation(Activity act, DataBean dataBean) {
		// Set first because transferMap reads the device id from mAct.
		mAct = act;
		Map<String, Object> config = new HashMap<String, Object>();

		/*添加用户信息*/
		config.put("customMetadata", this.transferMap(dataBean));
		/*CustomIssueFields*/
		config.put("customIssueFields", this.transferCustomIssueFields(dataBean));

		LogHelper.out(TAG, "config:"+config);
		Helpshift.showConversation(mAct, config);
	}


	@Override
	public void showAllFaqs(Activity act, DataBean dataBean){
		mAct = act;

		Map<String, Object> config = new HashMap<String, Object>();
		/*添加用户信息*/
		config.put("customMetadata", this.transferMap(dataBean));
		/*CustomIssueFields*/
		config.put("customIssueFields", this.transferCustomIssueFields(dataBean));

		LogHelper.out(TAG, "config:"+config.toString());

		Helpshift.showFAQs(mAct, config);
	}

	/*显示对应分类的FAQ列表**/
	@Override
	public void showFaqSection(Activity act, int sectionId, DataBean dataBean){
		mAct = act;
		Map<String, Object> config = new HashMap<String, Object>();
		/*添加用户信息*/
		config.put("customMetadata", this.transferMap(dataBean));
		/*CustomIssueFields*/
		config.put("customIssueFields", this.transferCustomIssueFields(dataBean));

		// Only section 1 maps to a manifest value; any other id, or a missing key, sends an empty
		// section id.
		String sectionIdStr = "";
		if(sectionId == 1){
			final Object helpshiftSectionIdStr = GameUtils.getMetaDataValue(mAct, Params.CONSTVALUE[139]);
			if(helpshiftSectionIdStr!=null){
				sectionIdStr =  String.valueOf(helpshiftSectionIdStr);
			}
		}
		Helpshift.showFAQSection(mAct,sectionIdStr, config);
	}

	/*显示单个常见问题**/
	@Override
	public void showSingleFaq(Activity act, String faqId, DataBean dataBean){
		mAct = act;
		Map<String, Object> config = new HashMap<String, Object>();
		/*添加用户信息*/
		config.put("customMetadata", this.transferMap(dataBean));
		/*CustomIssueFields*/
		config.put("customIssueFields", this.transferCustomIssueFields(dataBean));

		Helpshift.showSingleFAQ(mAct,faqId, config);

	}

	@Override
	public void login(Activity act) {
		try {
			// The player comes from the static KarmaSDK.mDataBean. Login is skipped when that bean
			// or its role id is null or empty, and the role id, not the user id, becomes the
			// Helpshift userId.
			KarmaSDK.getInstance();
			DataBean dataBean = KarmaSDK.mDataBean;
			if(dataBean != null && dataBean.getRoleId() !=null && !TextUtils.isEmpty(dataBean.getRoleId())){
				Map<String, String> metaData = new HashMap<String, String>();
				metaData.put("userId", dataBean.getRoleId());
				Helpshift.login(metaData);
			}


		} catch (Exception e) {
			LogHelper.exceptionOut(e.toString());
		}
	}

	@Override
	public void initCSSDK(Activity act, String sVal) {

	}

	/** 设置代理 */
	private void setDelegate() {

	}

	/** 未读消息数量 */
	@Override
	public void getUnReadMsgCount(Activity act, final CSUnReadCountCB cb) {
		try {
			this.mUnReadCb = cb;
			// Each call registers a new listener bound to this call's cb.
			Helpshift.requestUnreadMessageCount(true);

			Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
				@Override
				public void onEventOccurred(final String eventName, final Map<String, Object> metadata) {
					// Compares the hash first and then the full string, so only
					// "receivedUnreadMessageCount" is handled and other events fall through.
					switch (eventName.hashCode()) {
					case -1199221160: {
						if (!eventName.equals("receivedUnreadMessageCount")) {
							break;
						}
						// Cached and fresh counts are both forwarded, so cb may fire more than
						// once per request.
						final int n = (int) metadata.get("count");
						/*缓存数量和最新数量都回调*/
						if ((boolean) metadata.get("fromCache")) {
							cb.onResult(n);
						} else {
							cb.onResult(n);
						}
						break;
					}
					}
				}
				@Override
				public void onUserAuthenticationFailure(final HelpshiftAuthenticationFailureReason reason) {
				}
			});

		} catch (Exception e) {
			// If requesting or registering fails, the caller still gets a result of 0.
			cb.onResult(0);
			LogHelper.exceptionOut(e.toString());
		}
	}
}
