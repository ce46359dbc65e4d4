// Stand-in for xUtils 3's HttpManager (no served artifact): get() downloads the request's URI to
// its save-file path and reports progress and the saved File to the callback. The transfer is
// done by android-async-http, so the callbacks arrive on the looper of the calling thread (the
// main looper for the app's callers). Written from the callers in this project; only the members
// they use.
package org.xutils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class HttpManager {
    private final AsyncHttpClient client = new AsyncHttpClient();

    HttpManager() {
    }

    /**
     * Downloads entity.getUri() to entity.getSaveFilePath(). The result handed to onSuccess is
     * always that File, so ResultType must be File.
     */
    @SuppressWarnings("unchecked")
    public <T> void get(RequestParams entity, Callback.CommonCallback<T> callback) {
        final Callback.CommonCallback<File> cb = (Callback.CommonCallback<File>) callback;
        final Callback.ProgressCallback<File> progress =
                cb instanceof Callback.ProgressCallback ? (Callback.ProgressCallback<File>) cb : null;
        File target = new File(entity.getSaveFilePath());
        target.getAbsoluteFile().getParentFile().mkdirs();
        if (progress != null) progress.onWaiting();
        client.get(entity.getUri(), new FileAsyncHttpResponseHandler(target) {
            @Override
            public void onStart() {
                if (progress != null) progress.onStarted();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (progress != null) progress.onLoading(totalSize, bytesWritten, true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                cb.onSuccess(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                cb.onError(throwable, false);
            }

            @Override
            public void onFinish() {
                cb.onFinished();
            }
        });
    }
}
