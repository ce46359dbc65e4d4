// Stand-in for Alibaba Mobile Analytics (MAN) MANAnalytics: init and the app version are accepted;
// nothing is collected or sent.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    public void init(Application application, Context context) {
    }

    public void setAppVersion(String appVersion) {
    }
}
