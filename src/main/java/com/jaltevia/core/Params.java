/*
 * Holds the SDK's shared strings in two arrays filled once when the class loads, which the SDK's
 * other classes read by fixed index. CONSTVALUE carries request field names, separators, messages
 * and formats. INTERFACE carries backend paths that callers append to the backend URL, as
 * ReportData does with INTERFACE[0].
 */
package com.jaltevia.core;

/**
 * The SDK's constant strings (keys, names, separators, messages) and backend paths, by index.
 * Slots that no code reads stay empty.
 */
public class Params {

    /**
     * Sized so that index 320 is the highest valid one; a slot not set below stays null, and
     * reading it yields null rather than an empty string.
     */
    public static final String[] CONSTVALUE = new String[321];

    /**
     * Backend paths, relative to the backend URL of the settings.
     */
    public static final String[] INTERFACE = new String[20];

    static {
        CONSTVALUE[4] = "-";                    // key and value separator in the stores
        CONSTVALUE[6] = "login";                // sign-in action types
        CONSTVALUE[7] = "bind";
        CONSTVALUE[10] = "switch";
        CONSTVALUE[11] = "actionType";          // sign-in extras
        CONSTVALUE[12] = "karmaToken";          // the SDK account token in the store
        CONSTVALUE[13] = "deviceCode";
        CONSTVALUE[14] = "amount";
        CONSTVALUE[17] = "Fail";                // pay funnel statuses
        // Indexes 18 and 40 hold the same text, as do 74 and 213, so either index of a pair builds
        // the same key.
        CONSTVALUE[18] = "country";
        CONSTVALUE[21] = "userId";
        CONSTVALUE[23] = "Request timed out";
        CONSTVALUE[24] = "Network error";
        CONSTVALUE[25] = "Cancel";
        CONSTVALUE[26] = "statusCode";          // ConnectionNet answer: status and result
        CONSTVALUE[27] = "result";
        CONSTVALUE[31] = "appId";
        CONSTVALUE[32] = "appName";
        CONSTVALUE[35] = "channelTransId";
        CONSTVALUE[36] = "channelId";
        CONSTVALUE[37] = "clientId";
        CONSTVALUE[38] = "clientSecret";
        CONSTVALUE[40] = "country";
        CONSTVALUE[41] = "cpId";
        CONSTVALUE[42] = "cpName";
        CONSTVALUE[43] = "currency";
        CONSTVALUE[44] = "payData";
        CONSTVALUE[45] = "deviceId";
        CONSTVALUE[46] = "encryptData";
        CONSTVALUE[47] = "goodsName";
        CONSTVALUE[49] = "markMsg";
        CONSTVALUE[51] = "noticeUrl";
        CONSTVALUE[52] = "originData";
        CONSTVALUE[54] = "status";
        CONSTVALUE[55] = "serverId";
        CONSTVALUE[57] = "signData";
        CONSTVALUE[62] = "transId";
        CONSTVALUE[65] = "packageName";
        CONSTVALUE[67] = "language";
        CONSTVALUE[70] = "userOrder";           // pay activity extra
        CONSTVALUE[71] = "Karma";
        CONSTVALUE[72] = "@@";                  // product and order separator
        CONSTVALUE[73] = "google";              // third account types
        CONSTVALUE[74] = "code";
        CONSTVALUE[76] = "android";
        CONSTVALUE[95] = "karma_pay";           // table of pay reports
        CONSTVALUE[101] = "0";
        CONSTVALUE[102] = "sdkToken";
        CONSTVALUE[107] = "osVersion";
        CONSTVALUE[110] = "androidId";
        CONSTVALUE[112] = "HelpShift";
        CONSTVALUE[117] = "roleName";
        CONSTVALUE[118] = "roleLevel";
        CONSTVALUE[122] = "network";
        CONSTVALUE[123] = "os";
        CONSTVALUE[127] = "HELPSHIFT_API_KEY";  // manifest meta-data
        CONSTVALUE[128] = "HELPSHIFT_DOMAIN";
        CONSTVALUE[129] = "HELPSHIFT_APP_ID";
        CONSTVALUE[130] = "GOOGLE_PLAY_PUBLIC_KEY";
        CONSTVALUE[131] = "facebook";
        CONSTVALUE[139] = "HELPSHIFT_SECTION_ID";
        CONSTVALUE[141] = "name";
        CONSTVALUE[157] = "data";
        CONSTVALUE[159] = "utf-8";
        // Date and time pattern with a 24-hour hour field.
        CONSTVALUE[202] = "yyyy-MM-dd HH:mm:ss";
        // Joins twelve order fields in a fixed order for the pay signature; Backend.payReport
        // rebuilds the same text from the decrypted report, writing a missing field as null, so
        // changing the order or a name here breaks its check.
        CONSTVALUE[207] = "transId=%s&channelTransId=%s&goodsName=%s&cpId=%s&appId=%s&appName=%s&cpName=%s&userId=%s&markMsg=%s&amount=%s&currency=%s&noticeUrl=%s";
        CONSTVALUE[213] = "code";
        CONSTVALUE[214] = "msg";
        CONSTVALUE[223] = "adid";
        CONSTVALUE[243] = "Context is null";
        CONSTVALUE[244] = "Url is null";
        CONSTVALUE[245] = "Server error";
        CONSTVALUE[246] = "Facebook error: ";
        CONSTVALUE[269] = "GooglePlay";
        // Keys of the envelope: content is the inner request, while mp and mk carry the Base64 AES
        // key and the AES-encrypted text, as Backend.open reads them.
        CONSTVALUE[272] = "content";            // encrypted (Hisoka) envelope
        CONSTVALUE[273] = "mp";
        CONSTVALUE[274] = "mk";
        CONSTVALUE[282] = "roleCreateTime";
        CONSTVALUE[283] = "roleId";
        CONSTVALUE[284] = "castleLevel";
        CONSTVALUE[291] = "##";                 // nick name and icon separator
        CONSTVALUE[293] = "platform";
        CONSTVALUE[294] = "productSn";
        CONSTVALUE[295] = "fcmToken";
        CONSTVALUE[320] = "sdk_pay_checkPlayServices";

        // ReportData posts statistics events here inside the encrypted envelope and deletes the
        // stored row only when both the HTTP status and the inner code are 200.
        INTERFACE[0] = "sdk/android/v1/data/reports/app.json";
        // Slots 11 to 13 and 15 to 18 are unset and stay null.
        INTERFACE[1] = "sdk/android/v1/user/guest.json";          // account calls (user.util)
        INTERFACE[2] = "sdk/android/v1/user/token.json";
        INTERFACE[3] = "sdk/android/v1/user/code/send.json";
        INTERFACE[4] = "sdk/android/v1/user/code/verify.json";
        INTERFACE[5] = "sdk/android/v1/slg/guest.json";
        INTERFACE[6] = "sdk/android/v1/slg/token.json";
        INTERFACE[7] = "sdk/android/v1/user/switch.json";
        INTERFACE[8] = "sdk/android/v1/user/unbind.json";
        INTERFACE[9] = "sdk/android/v1/user/bind.json";
        INTERFACE[10] = "sdk/android/v1/user/fb/friends.json";
        // Pay reports go as a form field payData holding signed, encrypted items.
        INTERFACE[14] = "sdk/android/v1/pay/report.json";
        INTERFACE[19] = "sdk/android/v1/goods/list.json";
    }
}
