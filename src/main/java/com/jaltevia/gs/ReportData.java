package com.jaltevia.gs;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.DBHelper;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;

import org.json.JSONObject;

/**
 * Sends stored statistics events to the backend.
 */
public class ReportData {

    /**
     * Sends the stored event on its own thread, as it is now, and deletes its row (in the database
     * it was stored in) once the backend took it; a refused or failed upload keeps the row.
     */
    public static void uploadNewData(Handler handler, final Context context, UploadDataBean bean) {
        final long rowId = bean.getRowId();
        final String data = new Gson().toJson(bean);
        final DBHelper database = KarmaSDK.getInstance().getDatabase(context);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject answer = ConnectionNet.connectServiceByHisoka(GameHelp.getUserUrl() + Params.INTERFACE[0], new JSONObject(data), context);
                    if (answer.optInt(Params.CONSTVALUE[26]) == 200) {
                        String result = ConnectionNet.getDataByHisoka(answer.optString(Params.CONSTVALUE[27]));
                        if (new JSONObject(result).optInt(Params.CONSTVALUE[213]) == 200) {
                            database.deleteGSV2(rowId);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.exceptionOut("ReportData-uploadNewData:" + e.toString());
                }
            }
        }.start();
    }
}
