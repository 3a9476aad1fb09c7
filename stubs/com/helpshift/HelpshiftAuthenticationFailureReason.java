// Stand-in for the Helpshift support-chat service: why a user's authentication failed. Login in
// this stand-in never fails, so no reason is ever given and none is defined.
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
}
