package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.jaltevia.bean.DataBean;
import com.jaltevia.callback.CSUnReadCountCB;

/**
 * A customer-service implementation that CSSDK creates by class name and routes the game's calls to.
 */
public abstract class BaseCSClass {

    public abstract void initCSSDK(Activity act, String sVal);

    public abstract void initApplication(Context context, String language, Application application);

    public abstract void showConversation(Activity act, DataBean dataBean);

    public abstract void showAllFaqs(Activity act, DataBean dataBean);

    public abstract void showFaqSection(Activity act, int sectionId, DataBean dataBean);

    public abstract void showSingleFaq(Activity act, String faqId, DataBean dataBean);

    public abstract void login(Activity act);

    /** Without a message service there is nothing unread. */
    public void getUnReadMsgCount(Activity act, CSUnReadCountCB cb) {
        cb.onResult(0);
    }
}
