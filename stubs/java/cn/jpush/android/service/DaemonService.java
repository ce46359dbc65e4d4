// Stand-in for the JPush Android SDK's DaemonService: a plain Service this app starts to keep push alive.
// It does no work and allows no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
