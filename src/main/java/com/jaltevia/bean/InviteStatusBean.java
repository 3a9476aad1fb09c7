package com.jaltevia.bean;

/**
 * An invite code and where it came from: 1 the web, 2 Adjust (a deeplink or a click label).
 */
public class InviteStatusBean {

    private final String inviteCode;
    private final int ori;

    public InviteStatusBean(String inviteCode, int ori) {
        this.inviteCode = inviteCode;
        this.ori = ori;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getOri() {
        return ori;
    }
}
