/*
 * Defines an Android activity that subclasses Unity's player activity and adds private string
 * fields and a Resources reference on top of the inherited Unity player behavior.
 */
package com.dravavia.mythwarspuzzles;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.CSUnReadCountCB;
import com.jaltevia.callback.InitCB;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * The superclass is written fully qualified because this class has the same simple name,
 * UnityPlayerActivity, so importing Unity's class would clash with this declaration.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
    /**
     * These string fields start as null, as Java does for uninitialized object fields, until code
     * assigns them.
     */
    private String token;
    private String userId;
    private String roleId;
    private String extInfo;
    private Resources resources;
}
