/*
 * Routes customer-service requests from the game to provider objects created by reflection and
 * held in a static list that the single instance shares. initApplication must run first. It fills
 * the list and then forwards application setup to each provider. Until then every call finds the
 * list null and only logs. init and login reach every provider. Conversation, FAQ and unread-count
 * calls pick a provider by class name, and the karmaFaqAvailable flag decides whether the FAQ
 * screens go to KarmaFaq or to the class whose name contains "HelpShift".
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSSDK {

	private static final CSSDK mInstance = new CSSDK();

	private CSSDK() {

	}

	/* 单例 */
	public static CSSDK getInstance() {
		return mInstance;
	}

	/**
	 * Static, so every caller of the singleton shares it. It is null until initCsImplementChilds
	 * runs and is rebuilt from scratch on each later call.
	 */
	private static ArrayList<BaseCSClass> impleList = null;


	private boolean karmaFaqAvailable = false;

	public boolean isKarmaFaqAvailable(){
		return karmaFaqAvailable;
	}

	public void setKarmaAvailable(boolean available){
		karmaFaqAvailable = available;
	}

	private static String TAG = "客服SDK";

	/**
	 * Returns false only when the provider list has not been built; otherwise it returns true,
	 * whatever each provider does with the call.
	 */
	public boolean initCSSDK(Activity act, String sVal){
		boolean result = true;
		if (impleList != null) {
			for (BaseCSClass baseCSClass : impleList) {
				baseCSClass.initCSSDK(act, sVal);
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
			result = false;
		}
		return result;
	}


	/*应用初始化接口*/
	public void initApplication(Context context, String language, final Application application) {

		/*初始化所有的客服实现类*/
		this.initCsImplementChilds(context);

		if (impleList != null) {
			for (BaseCSClass baseCSClass : impleList) {
				baseCSClass.initApplication(context, language, application);
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
		}
	}

	/**
	 * Picks the first provider whose class name contains "HelpShift" and stops there. KarmaFaq
	 * never matches, so with no such plugin loaded the call does nothing.
	 */
	public void showConversation(Activity act, DataBean dataBean){
		if (impleList != null) {
			for (BaseCSClass baseCSClass : impleList) {
				/*只有HelpShift才可以打开聊天界面*/
				if(baseCSClass.getClass().getName().contains("HelpShift")){
					baseCSClass.showConversation(act, dataBean);
					return;
				}
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
		}
	}

	/** 打开FAQ界面 */
	public void showAllFaqs(Activity act, DataBean dataBean){
		if (impleList != null) {
			/*判断karmaFaq是否可用*/
			if(karmaFaqAvailable){
				
				LogHelper.out(TAG, "karmaFaq当前是开着的");
				for (BaseCSClass baseCSClass : impleList){
					String className = baseCSClass.getClass().getName();
					LogHelper.out(TAG, "遍历cs实现类："+className);

					// Exact match against the constant, so a subclass would not be picked; if
					// nothing matches, the loop ends with no screen shown.
					if(className.equals(KarmaFaq.classKarmaFaq)){
						LogHelper.out(TAG, "找到遍历cs实现类"+className);

						baseCSClass.showAllFaqs(act, dataBean);
						return;
					}
				}
			}else{
				LogHelper.out(TAG, "karmaFaq当前是关着的");
				for (BaseCSClass baseCSClass : impleList) {
					if(baseCSClass.getClass().getName().contains("HelpShift")){
						baseCSClass.showAllFaqs(act, dataBean);
						return;
					}
				}
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
		}
	}

	/*显示FAQ Section**/
	public void showFaqSection(Activity act, int sectionId, DataBean dataBean){
		if (impleList != null) {
			/*判断karmaFaq是否可用*/
			if(karmaFaqAvailable){
				for (BaseCSClass baseCSClass : impleList){
					String className = baseCSClass.getClass().getName();
					if(className.equals(KarmaFaq.classKarmaFaq)){
						LogHelper.out(TAG, "找到遍历cs实现类"+className);

						baseCSClass.showFaqSection(act, sectionId, dataBean);
						return;
					}
				}

			}else{
				// Unlike showAllFaqs, this branch does not return, so every matching provider is
				// called.
				for (BaseCSClass baseCSClass : impleList) {
					if(baseCSClass.getClass().getName().contains("HelpShift")){
						baseCSClass.showFaqSection(act,sectionId, dataBean);
					}
				}
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
		}
	}

	/*显示FAQ Single**/
	public void showSingleFaq(Activity act, String faqId, DataBean dataBean){
		if (impleList != null) {
			/*判断karmaFaq是否可用*/
			if(karmaFaqAvailable){

				for (BaseCSClass baseCSClass : impleList){
					String className = baseCSClass.getClass().getName();
					if(className.equals(KarmaFaq.classKarmaFaq)){
						LogHelper.out(TAG, "找到遍历cs实现类"+className);

						String appId = GameHelp.getAppId(act);
						String channelId = GameHelp.getChannelId(act);
						// For these two app/channel pairs, "121" is rewritten to "2", the one id
						// KarmaFaq.showSingleFaq turns into a page; other ids and other pairs pass
						// through unchanged.
						if(appId.equals("10002") && channelId.equals("40000")){
							if(faqId.equals("121")){
								//121是支付问题的id，这里固定为2
								baseCSClass.showSingleFaq(act, "2", dataBean);
								return;
							}
						}else if(appId.equals("10002") && channelId.equals("40002")){
							if(faqId.equals("121")){
								//121是支付问题的id，这里固定为2

								baseCSClass.showSingleFaq(act, "2", dataBean);
								return;
							}
						}
						baseCSClass.showSingleFaq(act, faqId, dataBean);
						return;
					}
				}

			}else{

				for (BaseCSClass baseCSClass : impleList) {
					if(baseCSClass.getClass().getName().contains("HelpShift")){
						baseCSClass.showSingleFaq(act,faqId, dataBean);
					}
				}
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
		}
	}

	public void login(Activity act){
		if (impleList != null) {
			for (BaseCSClass baseCSClass : impleList) {
				baseCSClass.login(act);
			}
		}else {
			LogHelper.out(TAG, "Exception：channelList为null");
		}
	}


	/** 初始化其他实现类 */
	public void initCsImplementChilds(Context context) {
		if(impleList == null){
			impleList = new ArrayList<BaseCSClass>();
		}
		// Clearing stops repeated initialisation from stacking duplicate providers.
		impleList.clear();

		try {

			// KarmaFaq is always added first. Class.forName plus newInstance needs a public
			// no-argument constructor, and a failure here skips every plugin.
			impleList.add((BaseCSClass) Class.forName(KarmaFaq.classKarmaFaq).newInstance());

			String plugins = GameHelp.getThirdPlugin();
			if(plugins==null || TextUtils.isEmpty(plugins)){
				LogHelper.out("ChannelcS is null", "");
			}else{

				// Expects a JSON array of objects. Each object's name field is read, and only
				// names containing the configured marker are instantiated. A missing field or an
				// unloadable class throws, which ends the loop but keeps the providers already
				// added.
				JSONArray jsonArray= new JSONArray(plugins);

				int length = jsonArray.length();
				LogHelper.out("CSCount：", length);

				for(int i=0;i<length;i++){
					JSONObject jo = jsonArray.getJSONObject(i);
					String pluginName = jo.getString(Params.CONSTVALUE[141]);
					if (pluginName != null && pluginName.contains(Params.CONSTVALUE[112])) {
						LogHelper.out(TAG, "initCsImplementChilds-pluginName::"+pluginName);
						impleList.add((BaseCSClass) Class.forName(pluginName).newInstance());
					}
				}
			}

		} catch (Exception e) {
			LogHelper.exceptionOut("CSSDK-initCsImplementChilds:" + e.toString());
		}

		LogHelper.out(TAG, "initCsImplementChilds size"+impleList.size());
	}


	/** 获取未读消息数量
	 * @param cb */
	public void getUnReadMsgCount(Activity act, CSUnReadCountCB cb) {
		if (impleList != null) {
			for (BaseCSClass baseCSClass : impleList) {
				// toString() prefixes "class ", but the contains test still matches. Every
				// matching provider gets the callback, and a null list returns without ever
				// calling it.
				if(baseCSClass.getClass().toString().contains("HelpShift")){
					baseCSClass.getUnReadMsgCount(act, cb);
				}
			}
		} else {
			return;
		}

	}

}
