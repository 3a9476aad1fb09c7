// Stand-in for the Helpshift support-chat service: told of service events.
package com.helpshift;

import java.util.Map;

public interface HelpshiftEventsListener {

    void onEventOccurred(String eventName, Map<String, Object> data);

    void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
