/*
 * Shows FAQ pages by building a web URL from the configured FAQ base address, the app id and the
 * language, then starting KarmaFaqActivity with that URL and the player's DataBean. The full FAQ
 * list always opens. A section or a single FAQ opens only when its id maps to a manifest meta-data
 * value.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.LogHelper;

public class KarmaFaq extends BaseCSClass {
	
	/**
	 * CSSDK instantiates providers by this name and matches them against it, so it must equal the
	 * real class name.
	 */
	public static final String classKarmaFaq = "com.jaltevia.cs.KarmaFaq";
	
	private final String ANNOUCE_ID_STR = "KARMAFAQ_ANNOUCEMENTID";
	private final String PAYFAIL_ID_STR = "KARMAFAQ_PAYFAILID";
	
	private final String TAG = "KarmaFaq";

	
	@Override
	public void initCSSDK(Activity act, String sVal) {
	}

	@Override
	public void initApplication(Context context, String language,
			Application application) {

	
	}

	@Override
	public void showConversation(Activity act, DataBean dataBean) {
		//do nothing
	}

	@Override
	public void showAllFaqs(Activity act, DataBean dataBean) {
		LogHelper.out(TAG, "showAllFaqs called");
		
		StringBuilder sb = new StringBuilder(GameHelp.getFaqUrl());

		// The app id is inserted only when the base ends with "/". Base "b/" with app "a" gives
		// "b/a/allSections.html?lang=en", while base "b" gives "b/allSections.html?lang=en".
		if(sb.toString().endsWith("/")){
			sb.append(GameHelp.getAppId(act));
			
		}
		sb.append("/allSections.html?lang=");
		sb.append(GameHelp.getLanguage());
		
		
		String faqUrl = sb.toString();
		
		showFaq(act, faqUrl, dataBean);
	}

	@Override
	public void showFaqSection(Activity act, int sectionId, DataBean dataBean){
		
		String announceId = null;
		
		// Only section 1 resolves, to the manifest announcement id. Any other section, or a
		// missing key, leaves announceId null and nothing opens.
		switch (sectionId) {
			case 1:
				//公告列表id
				Object announceIdStrObj = GameUtils.getMetaDataValue(act, ANNOUCE_ID_STR);
				if(announceIdStrObj != null){
					announceId =  String.valueOf(announceIdStrObj);
				}else{
					LogHelper.out(TAG, "AndroidManifest not found "+ANNOUCE_ID_STR);
				}
				break;
		default:
			break;
		}
		
		if(announceId != null){
			
			StringBuilder sb = new StringBuilder(GameHelp.getFaqUrl());
			if(sb.toString().endsWith("/")){
				sb.append(GameHelp.getAppId(act));
			}
			// For example, base "b/", app "a" and id "7" give "b/a/7/oneSection.html?lang=en".
			sb.append("/");
			
			sb.append(announceId);
			sb.append("/oneSection.html?lang=");
			sb.append(GameHelp.getLanguage());
			
			String faqUrl = sb.toString();		
			showFaq(act, faqUrl, dataBean);
		}
		
	}

	@Override
	public void showSingleFaq(Activity act, String faqId, DataBean dataBean) {
		
		LogHelper.out(TAG, "showSingleFaq!!!!!!!");
		
		String payFailId = null;
		
		// Only faqId "2" is handled, and its page name comes from the manifest pay-fail id; every
		// other id opens nothing.
		if(faqId.equals(String.valueOf(2))){
			Object payFailIdObj = GameUtils.getMetaDataValue(act, PAYFAIL_ID_STR);
			if(payFailIdObj != null){
				payFailId =  String.valueOf(payFailIdObj);
			}else{
				LogHelper.out(TAG, "AndroidManifest not found "+PAYFAIL_ID_STR);
			}
		}
		
		if(payFailId != null){
			
			StringBuilder sb = new StringBuilder(GameHelp.getFaqUrl());
			if(sb.toString().endsWith("/")){
				sb.append(GameHelp.getAppId(act));
			}
			sb.append("/");
			
			sb.append(payFailId);
			sb.append(".html?lang=");
			sb.append(GameHelp.getLanguage());
			
			String faqUrl = sb.toString();		
			showFaq(act, faqUrl, dataBean);
		}
		
		
		
	}

	
	
	private void showFaq(Activity act, String webUrl, DataBean dataBean ){
		// A null Activity is ignored, and a failure to start the activity is caught and logged.
		// KarmaFaqActivity receives the extras "userInfo" and "webviewUrl".
		if(act != null){
			try {
				Intent intent = new Intent();
				intent.setClass(act, KarmaFaqActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", dataBean);
				bundle.putString("webviewUrl", webUrl);
				intent.putExtras(bundle);
				
				act.startActivity(intent);
			} catch (Exception e) {
				LogHelper.exceptionOut("KarmaFaq-showFaq()"+e.toString());
			}
		}
		

	}

	@Override
	public void login(Activity act) {
		
	}
	
	
}
