/*
 * A single-method callback that passes one String result back to its caller.
 */
package com.gardelin.merchant.callback;

public interface StringCallback {
    public void onResult(String result);
}
