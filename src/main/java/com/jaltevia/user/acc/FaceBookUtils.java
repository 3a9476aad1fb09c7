/*
 * Fetches the logged-in user's Facebook friends through the Graph API and passes them to
 * FacebookFriendsUtils, caching the user's own name and picture along the way. queryFriends is the
 * entry point. Under a lock on the shared QueryStatus, it refuses to start while a query runs and
 * checks that the current token is valid and belongs to the given fbId. It then calls queryMe when
 * the cached profile is missing or malformed, and queryThirdFriends otherwise. The friends
 * callback clears the running flag; on a Graph error it counts a retry and calls queryFriends
 * again, which allows one retry before resetting the count.
 */
package com.jaltevia.user.acc;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JsonUtil;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.util.FacebookFriendsUtils;

import org.json.JSONObject;

public class FaceBookUtils
{
	private static final String Tag="FacebookUtils";
	/**
	 * Single shared instance whose QueryStatus every static method reads and writes.
	 */
	private static FaceBookUtils mInstance=new FaceBookUtils();
	private QueryStatus mQueryStatus=new QueryStatus(false,0);
	
	/**
	 * isQuery marks a query in flight and retryTimes counts consecutive friends-request failures;
	 * the volatile fields make updates from Graph callbacks, made outside the lock in
	 * queryFriends, visible to later callers.
	 */
	private class QueryStatus{
		
		 private volatile boolean isQuery;
		 private volatile int retryTimes;
		    
		QueryStatus(boolean isQuery,int retryTimes){
			this.isQuery=isQuery;
			this.retryTimes=retryTimes;
		}
		public boolean isQuery()
		{
			return isQuery;
		}
		public void setQuery(boolean isQuery)
		{
			this.isQuery = isQuery;
		}
		public int getRetryTimes()
		{
			return retryTimes;
		}
		public void setRetryTimes(int retryTimes)
		{
			this.retryTimes = retryTimes;
		}
   
		
	}
	/**
	 * Only a response without an error caches the profile and continues to queryThirdFriends.
	 * Otherwise no friends request follows, so the query flag is released.
	 */
	public static void queryMe(final String uId, final String fbId,final AccessToken accessToken)
	{
		GraphRequest graphRequest=GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response)
				{
					LogHelper.out(Tag, "图表api完成graphresponse：" + response.toString());
					LogHelper.out(Tag, "图表api完成JSONObject：" + object);
					try{
						if(response.getError()==null){
							String nickName = object.optString("name", "");
							LogHelper.out(Tag, "图表api完成获取到的nickName：" + nickName);
							String icon = object.optJSONObject("picture").optJSONObject("data").optString("url");
							// Uses the same id, name and picture format the login activity writes,
							// so queryFriends and checkMe can split it into two parts on
							// CONSTVALUE[291].
							GameUtils.setValueforSPByFile(KarmaSDK.getInstance().getContext(), "KarmaFb_Me", 
														  fbId+Params.CONSTVALUE[4] + nickName+Params.CONSTVALUE[291] + icon);
							queryThirdFriends(uId,fbId,accessToken);
						}else{
							mInstance.mQueryStatus.setQuery(false);
						}
					}catch(Exception e){
						LogHelper.exceptionOut("fb图谱api："+e.toString());
						mInstance.mQueryStatus.setQuery(false);
					}
				}
			});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}
	private static void queryThirdFriends(final String uId, final String fbId, AccessToken accessToken)
		{
			if (accessToken != null)
			{
				try{
				// Builds the edge path from the token's own user id, so user 123 gives
				// /123/friends.
				String requestPath="/"+accessToken.getUserId()+"/friends";
				LogHelper.out(Tag, "图表路径：" + requestPath);
				GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
							"sdk_get_friends_from_facebook_begin", null,
							"sdk_user_friends", "");
				GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken, requestPath, 
					new GraphRequest.Callback()
					{
						@Override
						public void onCompleted(GraphResponse response)
						{
							try{
							// Releasing the flag first matters: the error branch calls
							// queryFriends, which would return at once while isQuery were still
							// true.
							mInstance.mQueryStatus.setQuery(false);
						if (response != null)
						{
								LogHelper.out(Tag, "图表api完成：" + response.toString());
								FacebookRequestError error=response.getError();
								if (error==null)
								{
									// A success ends any retry chain, so the next failure counts
									// from zero again.
									mInstance.mQueryStatus.setRetryTimes(0);
									JSONObject data = response.getJSONObject();
									if (data == null)
									{
										LogHelper.out(Tag, "图表apiJson为空");
										// checkMe forwards the data only when the cached profile
										// is complete; a response with no JSON body is passed on
										// as null.
										checkMe(uId,fbId,null,true);
									}else{
										LogHelper.out(Tag, "图表apiJson不为空");
										checkMe(uId,fbId,data.toString(),true);
									}
									JSONObject innerEventData = new JSONObject();
									innerEventData.put("code", "200");
									innerEventData.put("message", "Success");
									GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
																  "sdk_get_friends_from_facebook_end", null,
																  "sdk_user_friends", innerEventData.toString());
								}else{
									int retryTimes=mInstance.mQueryStatus.getRetryTimes();
									// Trace: the first failure raises the count from 0 to 1, and
									// queryFriends retries since 1 <= 1. A second failure raises
									// it to 2, and queryFriends then resets it to 0 without
									// querying.
									mInstance.mQueryStatus.setRetryTimes(retryTimes+1);
									int errorCode=error.getErrorCode();
									String errorMsg=error.getErrorMessage();
									queryFriends(uId,fbId);
									JSONObject innerEventData = new JSONObject();
									innerEventData.put("code", errorCode);
									innerEventData.put("message", JsonUtil.deleteJsonFuhao(errorMsg));
									GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
																  "sdk_get_friends_from_facebook_end", null,
																  "sdk_user_friends", innerEventData.toString());
								}
								
						}
						else
						{
							// A missing response is only reported as an event with code 400; no
							// retry follows.
							JSONObject innerEventData = new JSONObject();
							innerEventData.put("code", 400);
							innerEventData.put("message", "GraphResponse is null object");
								GameUtils.uploadSDKInnerEvent(KarmaSDK.getInstance().getContext(),
														  "sdk_get_friends_from_facebook_end", null,
														  "sdk_user_friends", innerEventData.toString());
						}
						}catch(Exception e){
							
							LogHelper.exceptionOut("GraphResponse" + e.toString());
						}
					}
				});

				Bundle parameters=new Bundle();
				parameters.putString("fields", "id,picture,name");
				graphRequest.setParameters(parameters);
				graphRequest.executeAsync();
				}catch(Exception e){
					LogHelper.exceptionOut(e.toString());
				}
			}
		}
	public static void queryFriends(final String uId, final String fbId)
		{
			// The in-flight check and the setting of isQuery happen inside one lock, so two
			// concurrent callers cannot both start a query.
			synchronized (mInstance.mQueryStatus)
			{
				int retryTimes=mInstance.mQueryStatus.getRetryTimes();
				if(mInstance.mQueryStatus.isQuery()){
					LogHelper.out(Tag, "正在查询，无需重复调用");
					return;
			}
			LogHelper.out(Tag, "查询Fb好友列表："+retryTimes+",线程"+Thread.currentThread().getId());
				if(retryTimes<=1){
					mInstance.mQueryStatus.setQuery(true);
					final AccessToken accessToken = AccessToken.getCurrentAccessToken();
					// A null or expired current token counts as unavailable.
					boolean accessTokenIsAvailable = accessToken != null ? !accessToken.isExpired(): false;
					if (accessTokenIsAvailable)
					{
						// The token must belong to the Facebook user the caller names; a token for
						// another account stops the query.
						if (accessToken.getUserId().equals(fbId))
						{
							String me=GameUtils.getValuefromSpByFile(KarmaSDK.getInstance().getContext(),"KarmaFb_Me",fbId);
							if (me.equals(""))
							{
								LogHelper.out(Tag, "本人数据null，查me");
									queryMe(uId,fbId,accessToken);
							}
							else
							{
								// The cache is used only when it splits into exactly two non-empty
								// parts; anything else refetches the profile through queryMe.
								String[] arrs = me.split(Params.CONSTVALUE[291]);
								if (arrs.length == 2)
								{
									if (!TextUtils.isEmpty(arrs[0]) && !TextUtils.isEmpty(arrs[1]))
									{
										LogHelper.out(Tag, "本人数据已存在，无需重复调用");
											queryThirdFriends(uId,fbId,accessToken);
									}
									else
									{
										LogHelper.out(Tag, "本人数据昵称或icon为空，查me");
												queryMe(uId,fbId,accessToken);
										}
								}
								else
								{
									LogHelper.out(Tag, "本人数据长度不为2，查me");
										queryMe(uId,fbId,accessToken);
										
								}
						}
					}
					else
					{
						LogHelper.out(Tag, "Fb AccesToken和当前记录的fbUserid不一致");
						// 未发起查询，释放查询状态
						mInstance.mQueryStatus.setQuery(false);
					}
				}
					else
					{
						// 未发起查询，释放查询状态
						mInstance.mQueryStatus.setQuery(false);
					}
				}else{
					// No request is made here; resetting the count lets the next call start a
					// fresh chain with one retry allowed.
					LogHelper.out(Tag, "查询Fb好友列表重试超过1次");
					mInstance.mQueryStatus.setRetryTimes(0);
				}
			}
		}
	/**
	 * Reads the cached profile again and passes the friends data on only when it splits into two
	 * non-empty parts; otherwise the data is only logged as still pending. isCpu is true from both
	 * calls in queryThirdFriends.
	 */
	private static void checkMe(String uId,String fbId,String data,boolean isCpu){
			
			String me=GameUtils.getValuefromSpByFile(KarmaSDK.getInstance().getContext(),"KarmaFb_Me",fbId);
			LogHelper.out(Tag, "checkMe的fb信息："+me);
			if(!me.equals("")){
				
				String[] arrs=me.split(Params.CONSTVALUE[291]);
				if(arrs.length==2){
					if(TextUtils.isEmpty(arrs[0])||TextUtils.isEmpty(arrs[1])){
						LogHelper.out(Tag, "checkMe的fb信息昵称或icon为空");
					}else{
						LogHelper.out(Tag, "本人信息已查询完毕");
						FacebookFriendsUtils.getFriendListFromJson(uId,fbId,data,isCpu);
						return;
					}
				}else{
					LogHelper.out(Tag, "checkMe的fb信息不是两端数据");
				}
				}
				LogHelper.out(Tag, "本人信息仍在查询");
			
			}
}
