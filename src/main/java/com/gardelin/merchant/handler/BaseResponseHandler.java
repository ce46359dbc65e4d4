/*
 * Abstract text response handler that is also a ResultCallback, adding nothing more.
 */
package com.gardelin.merchant.handler;

import com.loopj.android.http.TextHttpResponseHandler;

public abstract class BaseResponseHandler extends TextHttpResponseHandler implements ResultCallback {

}
