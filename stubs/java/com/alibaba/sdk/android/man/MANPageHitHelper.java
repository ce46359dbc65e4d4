// Stand-in for Alibaba Mobile Analytics (MAN) MANPageHitHelper: page appear/disappear reports are
// accepted and dropped; nothing is collected or sent.
package com.alibaba.sdk.android.man;

import android.app.Activity;

public class MANPageHitHelper {

    public void pageAppear(Activity activity) {
    }

    public void pageDisAppear(Activity activity) {
    }
}
