/*
 * Runs a Facebook login for the action named in the launching intent and hands the result to the
 * binding or account-switch helpers. onCreate reads the intent extras, registers a login callback
 * on a CallbackManager, clears any current session and starts a read-permission login.
 * onActivityResult must forward each result to that CallbackManager, or no login callback fires. A
 * successful login stores the token, then getNickName asks the Graph API for the name and picture
 * before doLogin dispatches and closes the activity. Cancel and error report failure through
 * CallbackHisoka with codes 999 and 400.
 */
package com.jaltevia.user.acc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.util.BindUtils;
import com.jaltevia.user.util.LoginUtils;
import com.jaltevia.user.view.BaseKarmaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaceBookActivity extends BaseKarmaActivity
{
	/**
	 * Created in onCreate and fed by onActivityResult; it routes the login result to the callback
	 * registered there.
	 */
	private CallbackManager callbackManager;
	private LoginManager loginManager;
	private String tag="脸书Activity-";
	private String clientId;
	private String clientSecret;
	private String actionType;
	/**
	 * Stays empty when neither the Graph response nor the current Profile yields a name, so
	 * doLogin then passes an empty nickname.
	 */
	private String nickName="";
	/**
	 * Set in onSuccess, then read by the Graph callback and by doLogin.
	 */
	private AccessToken accessToken=null;
	private List<String> perList=new ArrayList<String>();
	
	private void getNickName() {
	
		try
		{
			// Starts loading the current profile, so the error branch below may find one through
			// Profile.getCurrentProfile.
			Profile.fetchProfileForCurrentAccessToken();

			GraphRequest graphRequestTmp = GraphRequest.newMeRequest(accessToken,
					new GraphRequest.GraphJSONObjectCallback()
					{
						@Override
						public void onCompleted(JSONObject object, GraphResponse response)
						{
							try
							{
								LogHelper.out(tag, "图表api完成graphresponse：" + response.toString());
								LogHelper.out(tag, "图表api完成JSONObject：" + object.toString());
								if (response.getError() == null)
								{
									nickName = object.optString("name", "");
									String icon = object.optJSONObject("picture").optJSONObject("data").optString("url");
									// Caches the user id, name and picture URL joined by two
									// Params separators; FaceBookUtils later splits this on
									// CONSTVALUE[291] and expects exactly two non-empty parts.
									GameUtils.setValueforSPByFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", accessToken.getUserId()+Params.CONSTVALUE[4] + nickName+Params.CONSTVALUE[291] + icon);
									LogHelper.out(tag, "图表api完成获取到的nickName：" + nickName);
									doLogin(accessToken);
								}
								else
								{
									Profile cProfile = Profile.getCurrentProfile();
									if (cProfile != null)
									{
										nickName = cProfile.getName();
										LogHelper.out(tag, tag + " onSuccess profile-name==" + nickName);
									}
									doLogin(accessToken);
								}
							}
							catch (Exception e)
							{
								// A failure while reading the response still completes the login
								// with whatever nickname is already set.
								doLogin(accessToken);
								LogHelper.exceptionOut("fb图谱api："+e.toString());
							}
						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "id,name,picture");
			graphRequestTmp.setParameters(parameters);
			graphRequestTmp.executeAsync();
		}
		catch(Exception e){
			LogHelper.exceptionOut("FaceBookActivity getNickName:"+e.toString());
		}
		
	}
	private void doLogin(AccessToken accessToken) {
		String token = accessToken.getToken();
		String userId=accessToken.getUserId();
		LogHelper.out(tag,"第三方fbid是"+userId);
		// Only CONSTVALUE[7] binds and CONSTVALUE[10] switches; CONSTVALUE[6] or any other value
		// does nothing, yet the activity still finishes.
		if(actionType.equals(Params.CONSTVALUE[6])){//不处理
		}else if(actionType.equals(Params.CONSTVALUE[7])){//绑定
			BindUtils.bindThirdUser(nickName,userId,token,Params.CONSTVALUE[131],this);
		}else if(actionType.equals(Params.CONSTVALUE[10])){//切换
			LoginUtils.switchUser(nickName,userId,Params.CONSTVALUE[131],token,this);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("FacebookActivity收到回调onActivityResult");
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try{
		Bundle b=getIntent().getExtras();
		clientId=b.getString(Params.CONSTVALUE[37]);
		clientSecret=b.getString(Params.CONSTVALUE[38]);
		actionType=b.getString(Params.CONSTVALUE[11]);
		System.out.println("FacebookActivity开始Oncreate");
		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();
		initPermission();
		System.out.println("FacebookActivity开始注册registerCallback");
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
			{
                    

					@Override
					public void onSuccess(LoginResult loginResult)
					{
						accessToken = loginResult.getAccessToken();
						LogHelper.out(tag, tag + " onSuccess loginResult==" + new Gson().toJson(loginResult.getRecentlyGrantedPermissions()));
						getNickName();
					}

					@Override
					public void onCancel()
					{
						LogHelper.out(tag, tag + " onCancel");
						CallbackHisoka.getInstance().handleCallback(actionType,false,null,999, Params.CONSTVALUE[25]);
						finish();
					}

					@Override
					public void onError(FacebookException exception)
					{
						LogHelper.out(tag, tag + " onError ==" + exception.toString());
						CallbackHisoka.getInstance().handleCallback(actionType,false,null,400,Params.CONSTVALUE[246] + exception.toString());
						finish();
					}

				});
			LogHelper.out(tag, "权限列表:" + perList.toString());
			
			// Clears any current Facebook session first, so the login below starts with no current
			// token.
			loginManager.logOut();
			loginManager.logInWithReadPermissions(FaceBookActivity.this, perList);
		}catch(Exception e){
			// Any failure during setup is reported with the same code and message as a user
			// cancel.
			CallbackHisoka.getInstance().handleCallback(actionType,false,null,999,Params.CONSTVALUE[25]);
		}

	}
	
	private void initPermission(){
		
		// Filling only an empty list keeps repeated calls from adding duplicates; with the friends
		// switch on, the list becomes public_profile, user_friends.
		if (perList.size() == 0)
		{
			perList.add("public_profile");
			if(KarmaSDK.getInstance().getFbListSwitch()){
				perList.add("user_friends");
			}
			
		}
	}
	
	/**
	 * Scans each installed package for the Facebook app's package name and stops at the first
	 * match; an exception from the package manager yields false.
	 */
	public boolean isInstallFacebook(){
		try
		{
			boolean isinstall=false;
			List<PackageInfo> lst=getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
			LogHelper.out(tag, "遍历个数："+lst.size());
			for (PackageInfo p : lst)
			{
				String pak=p.packageName;
				LogHelper.out(tag, "遍历包名："+pak);
				if(pak.equals("com.facebook.katana")){
					isinstall=true;
					break;}
			}	return isinstall;
		}
		catch (Exception e)
		{
			LogHelper.exceptionOut("isInstallFacebook():"+e.toString());
		}
		return false;
	}
	
}
