/*
 * Asks the server for the latest release and, when one is reported, passes it to UpdateManager,
 * which decides whether to prompt. checkVersion posts an empty form to serverUrl plus
 * "/upgrade/2", parses the reply into VersionDto and reports through VersionListener. The listener
 * gets false when the release flag is not 1, and checkForUpdate's answer when it is. A failed
 * request, a non-200 code or a body that cannot be parsed calls no listener.
 */
package com.gardelin.merchant.util;

import com.gardelin.merchant.config.AppConfig;

import android.content.Context;
import android.util.Log;

import com.gardelin.merchant.dto.VersionDto;
import com.gardelin.merchant.update.UpdateManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class VersionChecker {

	private UpdateManager updateManager;
	private Context context;
	private VersionListener listener;

	public interface VersionListener {
		public void onResult(Boolean result);
	}

	private final String TAG = VersionChecker.class.getSimpleName();

	public VersionChecker(Context context, VersionListener listener) {
		this.context = context;
		// One UpdateManager per checker, built here; building it also registers its network
		// broadcast receiver.
		if (updateManager == null)
			updateManager = new UpdateManager(this.context);
		this.listener = listener;
	}

	public void checkVersion() {
		RequestParams params = new RequestParams();
		HttpUtils.postForm(AppConfig.serverUrl + "/upgrade/2", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				if (200 == statusCode) {
					VersionDto versionDto = JsonUtils.fromJson(response, VersionDto.class);
					if (versionDto != null && versionDto.data != null && versionDto.status == 200) {
						String version = versionDto.data.getName();
						String desc = versionDto.data.getInfo();
						// trim allows spaces around the code, e.g. " 12 " gives 12; a non-numeric
						// code or flag throws NumberFormatException inside this callback.
						int versionCode = Integer.parseInt(versionDto.data.getCode().trim());
						String apkUrl = versionDto.data.getApkurl();
						int flag = Integer.parseInt(versionDto.data.getFlag());
						if (1 == flag) {
							Log.i("version:", version);
							Log.i("version", desc);
							Log.i("version", versionCode + "");
							Log.i("version", apkUrl);
							// silent true suppresses the "no update" toast.
							boolean hasNewVersion = updateManager.checkForUpdate(true, desc, apkUrl, versionCode, version,
									flag);
							if (listener != null)
								listener.onResult(hasNewVersion);
						} else if (listener != null)
							listener.onResult(false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				// Only logged; the listener is not told that the request failed.
				LogUtils.errorWithThrowable(TAG, errorResponse, throwable);
			}
		});
	}
}
