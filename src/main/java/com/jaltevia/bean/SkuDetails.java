package com.jaltevia.bean;

import org.json.JSONObject;

/**
 * A store product's details as the store gave them (its original JSON), and the store's name.
 */
public class SkuDetails {

    private final String mItemType;
    private final String mJson;
    private final JSONObject mParsedJson;

    public SkuDetails(String itemType, String jsonSkuDetails) throws org.json.JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        mParsedJson = new JSONObject(mJson);
    }

    public String getSku() {
        return mParsedJson.optString("productId");
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mItemType + ":" + mJson;
    }
}
