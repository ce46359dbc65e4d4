// Stand-in for xUtils 3's entry class x (no served artifact): x.Ext.init(Application) at start-up
// and x.http() for the HTTP manager. Written from the callers in this project; only the members
// they use.
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;
    private static final HttpManager httpManager = new HttpManager();

    private x() {
    }

    public static HttpManager http() {
        return httpManager;
    }

    public static class Ext {
        private Ext() {
        }

        /** Keeps the application; the downloads of this stand-in need nothing else set up. */
        public static void init(Application app) {
            x.app = app;
        }
    }
}
