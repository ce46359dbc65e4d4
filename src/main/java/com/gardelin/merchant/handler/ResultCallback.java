/*
 * Interface extending the HTTP client's ResponseHandlerInterface, declaring no members itself.
 */
package com.gardelin.merchant.handler;

import com.loopj.android.http.ResponseHandlerInterface;

public interface ResultCallback extends ResponseHandlerInterface {

}
