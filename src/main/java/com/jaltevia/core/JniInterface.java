package com.jaltevia.core;

import android.text.TextUtils;

/**
 * The keys of the encrypted backend requests: the backend's public key (cep) and the app's
 * private key (cdp), from the settings.
 */
public class JniInterface {

    private static final JniInterface instance = new JniInterface();
    private String mHeroName = "";

    public static JniInterface getInstance() {
        return instance;
    }

    /**
     * True once the settings hold both keys.
     */
    public boolean init() {
        return !TextUtils.isEmpty(getCep()) && !TextUtils.isEmpty(getCdp());
    }

    public String getCep() {
        return GameHelp.getSetting("Cep");
    }

    public String getCdp() {
        return GameHelp.getSetting("Cdp");
    }

    /**
     * Keeps the request's random name and returns it.
     */
    public String getHeroName(String hero) {
        mHeroName = hero;
        return mHeroName;
    }
}
