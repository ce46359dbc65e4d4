// Stand-in for Alibaba Mobile Analytics (MAN) MANServiceProvider, written from this app's callers.
// Hands out one local MANService; nothing is collected or sent.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
