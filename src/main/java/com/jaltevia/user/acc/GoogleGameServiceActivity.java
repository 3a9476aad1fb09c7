/*
 * Runs a Google games sign-in in its own activity and reports the outcome. onCreate takes the
 * client id, secret and action type from the intent extras, shows a dialog, then signs out any
 * current account before launching the sign-in UI. onActivityResult turns a successful result into
 * a PlayersClient lookup of the current player, and that player's id and display name drive a
 * switch-user or bind call chosen by actionType. Each failure path reports a cancel with code 999
 * through CallbackHisoka and closes the activity.
 */
package com.jaltevia.user.acc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.util.BindUtils;
import com.jaltevia.user.util.LoginUtils;
import com.jaltevia.user.view.BaseKarmaActivity;

public class GoogleGameServiceActivity extends BaseKarmaActivity {

	/**
	 * Set from the intent extras in onCreate. It picks the branch in handleLoginResult and is
	 * passed back unchanged with a cancel callback.
	 */
	private String actionType="";
	/**
	 * Request code that onActivityResult matches. A result arriving with any other code is treated
	 * as a cancel.
	 */
	private static int RC_SIGN_IN = 9001;
	private static String TAG = "GoogleGameService登录Activity";

	public static GoogleGameServiceActivity account;

	private String clientId;
	private String clientSecret;
	private Activity loginActivity;
	private String region;
	private String tag = "谷歌游戏服务==";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		
		// The three values come from fixed extra keys. The activity itself becomes loginActivity,
		// so the same instance both runs the sign-in and receives its result.
		initParmeter(bundle.getString(Params.CONSTVALUE[37]), 
				bundle.getString(Params.CONSTVALUE[38]), this, bundle.getString(Params.CONSTVALUE[11]));
    	showDialog();
    	startSignin();
		
	}

	public void initParmeter(String clientId, String clientSecret, Activity activity,String actionType) {
		LogHelper.out(TAG, tag+"initParmeter--clientId = "+clientId+"--actionType = "+actionType);
		LogHelper.out(TAG, tag+"activity ===="+activity);
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.loginActivity = activity;
		this.actionType = actionType;
		// The publish region is read once here. In this class it is only written to the log in
		// handleLoginResult.
		this.region = GameHelp.getPublishRegion();
	}

	/**
	 * Signing out first stops a previously signed-in account from being reused, so the sign-in UI
	 * is shown. The sign-in starts from onComplete, which runs whether or not the sign-out
	 * succeeded.
	 */
	private void startSignin() {
		LogHelper.out(TAG, "开始调用谷歌服务");
		GoogleSignInClient googleSignInClient =
				GoogleSignIn.getClient(this,
						GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		googleSignInClient.signOut()
		.addOnCompleteListener(this,
				new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				startSignInIntent();
			}
		});
	}

	/**
	 * The result comes back through onActivityResult under RC_SIGN_IN.
	 */
	private void startSignInIntent() {
		GoogleSignInClient googleSignInClient = 
				GoogleSignIn.getClient(this,
						GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent intent = googleSignInClient.getSignInIntent();
		startActivityForResult(intent, RC_SIGN_IN);
	}

	/**
	 * Signs out, then calls startSignin, which signs out once more before it shows the sign-in UI.
	 */
	private void startLogout() {
		GoogleSignInClient googleSignInClient = 
				GoogleSignIn.getClient(this,
						GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		googleSignInClient
		.signOut()
		.addOnCompleteListener(this,
				new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				LogHelper.out(TAG, "gms logout success,ready connect");
				startSignin();
				
			}
		});
	}

	/**
	 * The deprecation warning is suppressed because the result is read through
	 * Auth.GoogleSignInApi. Only a matching request code with a non-null, successful result goes
	 * on to HandleGoogleLogin; the other four paths cancel. For example, if the user backs out of
	 * the account picker, the result is not a success and quitAndCallbackCancel runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogHelper.out(TAG, "登录完成，从onActivityResult拿结果");

		
		if (requestCode == RC_SIGN_IN) {
			// Handle the result of the sign-in Intent
			if (Auth.GoogleSignInApi !=null) {
				GoogleSignInResult result = Auth.GoogleSignInApi
						.getSignInResultFromIntent(intent);
        		if (result != null) {
        			if (result.isSuccess()) {
        				LogHelper.out(TAG, "gplogin ui suc");
        				GoogleSignInAccount signedInAccount = result.getSignInAccount();
        				HandleGoogleLogin(signedInAccount, 1);
        			} else {
        				quitAndCallbackCancel();
        			}
        		} else {
        			quitAndCallbackCancel();
        		}
			} else {
				quitAndCallbackCancel();
			}
			
		} else {
			quitAndCallbackCancel();
		}
	}
	
	/**
	 * Tries to sign in without UI and passes loginType 0. A failed task falls back to the sign-in
	 * intent, while an exception thrown while reading the result cancels instead.
	 */
	private void signInSilently() {
		GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
				GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		signInClient
				.silentSignIn()
				.addOnCompleteListener(this,
						new OnCompleteListener<GoogleSignInAccount>() {
							@Override
							public void onComplete(
									Task<GoogleSignInAccount> task) {
								try {
									if (task.isSuccessful()) {
										GoogleSignInAccount signedInAccount = task
												.getResult();
										HandleGoogleLogin(signedInAccount, 0);
									} else {
										LogHelper.out(TAG,
												"gms silentlogin fail,try sigein ui");
										startSignInIntent();
									}
								} catch (Exception e) {
									e.printStackTrace();
									quitAndCallbackCancel();
								}
							}
						});
	}
	
	/**
	 * loginType only chooses the log line: 0 means silent, and any other value means UI. The
	 * player lookup is asynchronous. If the task failed, task.getResult throws, and the catch
	 * turns that into a cancel.
	 */
	private void HandleGoogleLogin(GoogleSignInAccount signedInAccount, int loginType) {
			if (loginType == 0) {
				LogHelper.out(TAG, "gplogin silent suc");
			} else {
				LogHelper.out(TAG, "gplogin ui suc");
			}
			PlayersClient pc = Games.getPlayersClient(this, signedInAccount);
			if (pc != null) {
				pc.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
					@Override
					public void onComplete(Task<Player> task) {
						try {
							Player player = task.getResult();
							String dName = player.getDisplayName();
							String playerId = player.getPlayerId();
							LogHelper.out(TAG, "gplogin suc,displayName:"
									+ dName);
							LogHelper.out(TAG, "gplogin suc,playerId:"
									+ playerId);
							handleLoginResult(playerId,dName);
						} catch (Exception e) {
							quitAndCallbackCancel();
							e.printStackTrace();
						}
					}
				});
			} else {
				quitAndCallbackCancel();
			}
	}
	
	/**
	 * Reports failure to CallbackHisoka with success false, no data and code 999, then closes the
	 * activity. The cancel paths use this method so the caller always hears back.
	 */
	private void quitAndCallbackCancel() {
		CallbackHisoka.getInstance().handleCallback(actionType, false, null, 999, Params.CONSTVALUE[25]);
		closeActivity();
	}
	
	/**
	 * TextUtils.isEmpty already treats null as empty, so both values must hold at least one
	 * character. If actionType matches CONSTVALUE[6], nothing is called. CONSTVALUE[10] switches
	 * user and CONSTVALUE[7] binds. Any other value also calls nothing. In every case with valid
	 * values, the activity closes right after the call starts, so the outcome has to be reported
	 * by LoginUtils or BindUtils.
	 */
	private void handleLoginResult(String playerID, String playerName) {
		if (playerName != null && !TextUtils.isEmpty(playerName) && playerID!=null && !TextUtils.isEmpty(playerID)) {
			LogHelper.out(TAG, tag+"playerName ==="+playerName+"---playerId ==="+playerID);
			LogHelper.out(TAG, tag+"onConnected --- region ==="+region);
			
			//登录操作
			if (!actionType.equals(Params.CONSTVALUE[6])) {
				if (actionType.equals(Params.CONSTVALUE[10])) {
					LoginUtils.switchUser(playerName, playerID, Params.CONSTVALUE[73], "",this);
				}else if (actionType.equals(Params.CONSTVALUE[7])) {
					BindUtils.bindThirdUser(playerName, playerID, "",Params.CONSTVALUE[73] , this);
				}
			}
			
			closeActivity();
		}else {
			quitAndCallbackCancel();
		}
	}

}
