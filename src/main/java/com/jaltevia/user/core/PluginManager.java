/*
 * A singleton facade that game code calls for login, account, payment and unbind operations. Most
 * methods read stored tokens from shared preferences through GameUtils, passing mActivity as the
 * context, and forward them to LoginUtils, UserInfoUtils or UnbindUtils. setActivity therefore has
 * to be called before any of those methods. The constructor parses the third-party plugin list
 * once. pay and versePay register the callback with CallbackHisoka, track a start event and check
 * Play services before opening GooglePlayActivity. If the check fails, they cancel and upload a
 * payment-funnel record.
 */
package com.jaltevia.user.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.PayEventBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.util.KarmaUtils;
import com.jaltevia.user.util.LoginUtils;
import com.jaltevia.user.util.UnbindUtils;
import com.jaltevia.user.util.UserInfoUtils;
import com.jaltevia.user.pay.GooglePlayActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginManager {
	/**
	 * Created on the first getInstance call and reused after that. The check-then-create step is
	 * not synchronized.
	 */
	private static PluginManager pluginManager;
	private Activity mActivity = null;
	/**
	 * Maps the key CONSTVALUE[112] to the full name of a plugin whose name contains it. It is
	 * filled only by initThirdSDK.
	 */
	private HashMap<String, String> mThirdSDKClassesMap;

	public PluginManager() {
	    initThirdSDK();
	}

	public static PluginManager getInstance() {
		if (pluginManager == null)
		{
			pluginManager = new PluginManager();
		}
		return pluginManager;
	}
	
	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}
	
	public Activity getActivity()
	{
		return mActivity;
	}
	
	/**
	 * A null or empty plugin string leaves the map empty. Each array element needs a name field
	 * under CONSTVALUE[141]. When several names contain the marker, the last one overwrites the
	 * earlier ones. Any parse error is logged, and entries added before the error stay in the map.
	 */
	private void initThirdSDK()
	{
		try {
			 mThirdSDKClassesMap = new HashMap<String, String>();
			String plugins = GameHelp.getThirdPlugin();
			if (!(TextUtils.isEmpty(plugins)))
			{

				JSONArray jsonArray = new JSONArray(plugins);
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject plugin = jsonArray.getJSONObject(i);
					String pluginName = plugin.getString(Params.CONSTVALUE[141]);
					LogHelper.out("InitThirdSDK -", "pluginName::" + pluginName);
					if (pluginName.contains(Params.CONSTVALUE[112]))
					{
						mThirdSDKClassesMap.put(Params.CONSTVALUE[112], pluginName);
					}

				}
			}

		} catch (Exception e) {
			LogHelper.exceptionOut("PluginManager-initThirdSDK:" + e.toString());
		}
	}
	
	/**
	 * 访客登录
	 */
	public void guestLogin()
	{
		
		// With no stored token, a new guest login starts. Otherwise the stored token is reused, so
		// the same guest account comes back across launches.
		String guestToken = GameUtils.getValuefromSP(mActivity,Params.CONSTVALUE[12]);
		if(TextUtils.isEmpty(guestToken))
		{
			LoginUtils.loginWithGuest();
		}else
		{
			LoginUtils.loginWithToken(guestToken);
			
		}
	}
	
	public void getShortCode(String mobile)
	{
		// Reads the same stored token key that guestLogin uses.
		String token = GameUtils.getValuefromSP(mActivity,Params.CONSTVALUE[12]);
		LoginUtils.getShortCode(mobile,token);
	}
	
	public void verifyShortCode(String code)
	{
		String token = GameUtils.getValuefromSP(mActivity,Params.CONSTVALUE[12]);
		LoginUtils.verifyShortCode(token,code);
	}
	
	/**
	 * An empty or null token is ignored, and no callback is made.
	 */
	public void switchShortCode(String token)
	{
		if(!TextUtils.isEmpty(token))
		{
			LoginUtils.loginWithToken(token);
		}
	}

	public void verseGuestLogin()
	{
		LoginUtils.verseLoginGuestWithUser();
	}

	/**
	 * 访客登录
	 */
	public void slgLogin()
	{

		// Makes the same stored-token choice as guestLogin, but uses the slg login variants.
		String guestToken = GameUtils.getValuefromSP(mActivity,Params.CONSTVALUE[12]);
		if(TextUtils.isEmpty(guestToken))
		{
			LoginUtils.slgLoginGuestWithUser();
		}else
		{
			LoginUtils.slgLoginWithToken(guestToken);

		}
	}
	
	public void verseLogin(String userID , String token)
	{
		LoginUtils.verseLoginWithUser(userID,token);
	}
	
	public void verseMinorLogin(String userID , String code)
	{
		LoginUtils.verseLoginWithMinor(userID,code);
	}
	
	public void verseBind(String userID , String bindID)
	{
		LoginUtils.verseBindWithUser(userID,bindID);
	}
	
	public void register(String account,String password)
	{
		LoginUtils.register(account, password);
	}
	
	public void qrCodeLogin(String code)
	{
		LoginUtils.verseLoginWithQrCode(code);
	}
	
	
	public void tokenLogin()
	{
		// Reads four separate preference keys. Only the header and access token are joined into
		// one credential.
		String cpToken = GameUtils.getValuefromSP(mActivity,"cpToken");
		String verseToken = GameUtils.getValuefromSP(mActivity,"token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		String refreshToken = GameUtils.getValuefromSP(mActivity, "refreshToken");
		LogHelper.out("Karmas -----", "token::"+tokenHead);
		// No separator is added when joining. For example, head "H" and token "T" give "HT", so
		// any separator has to be stored inside tokenHead.
		UserInfoUtils.refreshToken(tokenHead + verseToken, cpToken,refreshToken);
	}
	
	public void requestWebUrl()
	{
		String verseToken = GameUtils.getValuefromSP(mActivity,"token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		// Uses the same head-plus-token credential as tokenLogin, without the cp or refresh
		// tokens.
		UserInfoUtils.requestWebUrl(tokenHead + verseToken);
	}
	
	public void getVerseUserInfo()
	{
		String verseToken = GameUtils.getValuefromSP(mActivity,"token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		LogHelper.out("Karmas -----", "token::"+tokenHead);
		UserInfoUtils.getVerseUserInfo(tokenHead + verseToken);
	}
	
	public void getCPToken()
	{
		String verseToken = GameUtils.getValuefromSP(mActivity,"token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		LogHelper.out("Karmas -----", "token::"+tokenHead);
		UserInfoUtils.getCpToken(tokenHead + verseToken);
	}
	
	public void sendCode(String email,int type)
	{
		LoginUtils.sendCode(email,type);
	}
	
	public void setUserName(String name)
	{
		String verseToken = GameUtils.getValuefromSP(mActivity,"token");
		String tokenHead = GameUtils.getValuefromSP(mActivity, "tokenHead");
		LogHelper.out("Karmas -----", "token::"+tokenHead);
		UserInfoUtils.setUserName(name,tokenHead + verseToken);
	}
	
	
	/**
	 * Reports success at once without doing any work, and the activity argument is not used.
	 */
	public void initActivity(Activity activity,InitCB iCB)
	{
		iCB.onInitSuccess();
	}
	
	public void onPause(Activity activity)
	{

	}
	
	public void onResume(Activity activity)
	{
		
	}
	
	/**
	 * System.exit ends the whole process, so no code runs after this call, including any later
	 * lifecycle callbacks.
	 */
	public void onDestory(Activity activity)
	{
		KarmaUtils.disconnectGpService();
		System.exit(0);
	}
	
	public void onStart(Activity activity)
	{
		
	}
	
	public void onExit(Activity activity)
	{
		
	}

	public void loginOut(Activity activity)
	{

	}
	
	public void pay(Activity activity,PayCB callBack, UserOrder userOrder)
	{
		
		
		// The callback is stored first so that payCancel, in the failure branch, can reach it.
		CallbackHisoka.getInstance().setPayCB(callBack);
		EventBean eventBean = new EventBean("AdjustStartPay","");
		ADSDK.getInstance().trackEvent(eventBean);
		boolean ret = GameHelp.checkPlayServices(activity, true);
		if(!ret)//检查谷歌服务
		{
			CallbackHisoka.getInstance().payCancel();
			//添加支付漏斗统计
			if (userOrder != null) {
				String payId = userOrder.getPayId();
				if (payId != null) {
					String platformTransid = userOrder.getTransId();
					// A missing transaction id falls back to a fixed constant, so the record
					// always has a platform transaction id.
					if (platformTransid == null) {
						platformTransid = Params.CONSTVALUE[101];
					}
					PayEventBean payEventBean = new PayEventBean(payId);
					payEventBean.setPayStatus(Params.CONSTVALUE[25]);
					// The record uses fail code "31" and a retry count of "0".
					payEventBean.setFailCode("31");
					payEventBean.setPlatformTransid(platformTransid);
					payEventBean.setThirdTransid(Params.CONSTVALUE[101]);
					payEventBean.setStep(Params.CONSTVALUE[320]);
					payEventBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(userOrder));
					payEventBean.setIap(userOrder.getProductId());
					payEventBean.setRetryTimes("0");
					GameUtils.uploadPayPunnel(activity,"sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
				}
			}
			return;
		}
		KarmaUtils.openActivity(activity, GooglePlayActivity.class, null, null, userOrder);
	}
	
	/**
	 * Unlike pay, this skips the Play services check and the funnel record, and always opens
	 * GooglePlayActivity.
	 */
	public void payXsolla(Activity activity,PayCB callBack, UserOrder userOrder)
	{
		
		
		CallbackHisoka.getInstance().setPayCB(callBack);
		EventBean eventBean = new EventBean("AdjustStartPay","");
		ADSDK.getInstance().trackEvent(eventBean);
		KarmaUtils.openActivity(activity, GooglePlayActivity.class, null, null, userOrder);
	}
	
	
	/**
	 * Follows the same steps as pay, but uses the verse callback, the verse cancel and
	 * openVerseActivity.
	 */
	public void versePay(Activity activity,VersePayCB callBack, UserOrder userOrder)
	{
		CallbackHisoka.getInstance().setVersePayCB(callBack);

		EventBean eventBean = new EventBean("AdjustStartPay","");
		ADSDK.getInstance().trackEvent(eventBean);
		boolean ret = GameHelp.checkPlayServices(activity, true);
		if(!ret)//检查谷歌服务
		{
			CallbackHisoka.getInstance().payVerseCancel();
			//添加支付漏斗统计
			if (userOrder != null) {
				String payId = userOrder.getPayId();
				if (payId != null) {
					String platformTransid = userOrder.getTransId();
					if (platformTransid == null) {
						platformTransid = Params.CONSTVALUE[101];
					}
					PayEventBean payEventBean = new PayEventBean(payId);
					payEventBean.setPayStatus(Params.CONSTVALUE[25]);
					payEventBean.setFailCode("31");
					payEventBean.setPlatformTransid(platformTransid);
					payEventBean.setThirdTransid(Params.CONSTVALUE[101]);
					payEventBean.setStep(Params.CONSTVALUE[320]);
					payEventBean.setProductSn(KarmaUtils.getProductSnByMarkMsg(userOrder));
					payEventBean.setIap(userOrder.getProductId());
					payEventBean.setRetryTimes("0");
					GameUtils.uploadPayPunnel(activity,"sdk_pay_handleCallback", "330004", "SdkPayFunnel", new Gson().toJson(payEventBean));
				}
			}
			return;
		}
		KarmaUtils.openVerseActivity(activity, GooglePlayActivity.class, null, null, userOrder);
	}

	/**
	 * 0 selects the Google uid and 1 the Facebook uid. Any other value leaves type and openID as
	 * empty strings, and unbindUser is still called with them.
	 */
	public void unbind(int typeValue)
	{
		System.out.println("Karmasgame解绑开始");
		String type = "";
		String openID = "";
		if (typeValue == 0)
		{
			type = Params.CONSTVALUE[73];
			openID = CallbackHisoka.getInstance().getCurGoogleUid();
		} else if(typeValue == 1){
			type = Params.CONSTVALUE[131];
			openID = CallbackHisoka.getInstance().getCurFacebookUid();
		}


	    UnbindUtils.unbindUser(type,openID);


	}
	
}
