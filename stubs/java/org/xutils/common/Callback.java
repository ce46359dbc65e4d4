// Stand-in for xUtils 3's Callback (no served artifact): the callback types that
// org.xutils.HttpManager reports a request's progress and result to.
// Written from the callers in this project; only the members they use.
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback is true when the error was thrown by one of this callback's own methods. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        /** Called last, after success, error or cancellation. */
        void onFinished();
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        /** The request is queued. */
        void onWaiting();

        /** The request has started. */
        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    /** Handed to onCancelled; this stand-in offers no way to cancel, so it is never raised. */
    class CancelledException extends RuntimeException {
    }
}
