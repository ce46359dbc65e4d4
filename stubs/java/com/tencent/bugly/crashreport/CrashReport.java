// Stand-in for Tencent Bugly's CrashReport (a crash-report service), written from this app's caller
// (MyApplication): it collects and sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String crashReportAppID, boolean isDebug) {
    }

    public static void setUserId(String userId) {
    }
}
