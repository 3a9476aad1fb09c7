package com.jaltevia.bean;

/**
 * A local notification: its id (-1 until GameHelp.createLocalPushId gives one), whether it shows
 * once, when (0: at once), its type, title, body and two optional strings.
 */
public class LocalNotifyBean {

    private final int notifyId;
    private final boolean once;
    private final long time;
    private final String type;
    private final String title;
    private final String content;
    private final String extra;
    private final String data;

    public LocalNotifyBean(int notifyId, boolean once, long time, String type, String title, String content, String extra, String data) {
        this.notifyId = notifyId;
        this.once = once;
        this.time = time;
        this.type = type;
        this.title = title;
        this.content = content;
        this.extra = extra;
        this.data = data;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
