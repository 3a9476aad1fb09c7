package com.jaltevia.ad.core.bean;

/**
 * An ad event: its name and a tag (a level or a step, "" for none) that picks the token of a list.
 */
public class EventBean {

    private final String eventName;
    private final String tag;

    public EventBean(String eventName, String tag) {
        this.eventName = eventName;
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTag() {
        return tag;
    }
}
