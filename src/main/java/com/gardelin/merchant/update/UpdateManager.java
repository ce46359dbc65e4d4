/*
 * Compares the installed version code with one supplied by the server, prompts once for an update,
 * downloads the APK with a progress dialog and hands the file to the system installer.
 * checkForUpdate stores the url, mode and target code that showUpdateDialog, downloadApk and the
 * network broadcast receiver read later, so it must run first. The static dialogShown flag blocks
 * a second prompt until the download fails or installApk runs. The download goes through xUtils
 * into a cache file. Installation starts only if that archive has this app's package name and
 * signatures.
 */
package com.gardelin.merchant.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardelin.merchant.R;
import com.gardelin.merchant.config.AppConfig;
import com.gardelin.merchant.config.PathConfig;
import com.gardelin.merchant.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.xutils.x;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 软件更新的管理者类
 */

public class UpdateManager {
	private Context context;// 上下文
	private String downloadUrl;// 下载apk的链接
	private Dialog progressDialog;// 进度条对话框
	private ProgressBar progressBar;// 进度条
	private RelativeLayout downloadLayout;
	private File apkFile;// 下载apk文件的存储路径
	/**
	 * Target version code from the last checkForUpdate; until that runs it is 0, so the receiver's
	 * version test does not pass for a positive installed code.
	 */
	private int newVersionCode;
	/**
	 * Static, so the flag is shared by every instance: once any dialog is shown, no later check
	 * shows another until installApk or a failed download clears it.
	 */
	private static boolean dialogShown = false; // 对话框已经显示
	/**
	 * Update mode from the server; the network broadcast can reopen the download dialog only in
	 * mode 1.
	 */
	private int updateMode;

	public UpdateManager(Context context) {
		this.context = context;
		// When the local broadcast AppConfig.networkAction arrives, the dialog with the retry layout
		// is shown only if the installed version is still below newVersionCode, the mode is 1 and a
		// download dialog exists.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConfig.networkAction);
		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (AppUtils.getVersionCode(UpdateManager.this.context) < newVersionCode) {
					if (updateMode == 1)
						if (progressDialog != null) {
							downloadLayout.setVisibility(View.VISIBLE);
							progressDialog.show();
						}
				}
			}
		};
		lbm.registerReceiver(br, intentFilter);
	}

	/**
	 * Stores the url, mode and code before comparing, so the dialog and the receiver act on the
	 * latest values. Returns true only when the installed version code is below code. The "no
	 * update" toast appears only when silent is false.
	 */
	public boolean checkForUpdate(boolean silent, String description, String apkUrl, int code, String version,
			int mode) {
		boolean result = false;
		downloadUrl = apkUrl;
		updateMode = mode;
		newVersionCode = code;
		if (AppUtils.getVersionCode(context) < code) {
			showUpdateDialog(description, version);
			result = true;
		} else if (!silent)
			Toast.makeText(context, "暂无更新版本！", Toast.LENGTH_SHORT).show();
		return result;
	}

	/**
	 * 显示软件更新对话框
	 */
	protected void showUpdateDialog(String description, String version) {
		// The flag is set right after show and is not cleared when this dialog is dismissed, so
		// later calls stay silent until the download fails or installApk runs.
		if (!dialogShown) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Any progress dialog left from an earlier download is dismissed before
					// downloadApk builds a new one, so the old one does not stay behind the new
					// one.
					dialog.dismiss();
					// 显示下载对话框
					if (progressDialog != null)
						progressDialog.dismiss();
					// Reads the downloadUrl field, so it fetches whatever url the latest
					// checkForUpdate stored, even if that call came after this dialog appeared.
					downloadApk(downloadUrl);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			// Not cancelable, so the back key cannot close the prompt; the only button starts the
			// download.
			builder.setCancelable(false);
			builder.setTitle(version);
			builder.setMessage(description);
			builder.show();
			dialogShown = true; // 对话框已经显示
		}
	}

	/**
	 * 从服务器中下载APK
	 */
	public void downloadApk(final String url) {
		String localFileRoot = null;
		// Uses the app-specific external cache when shared storage is mounted, otherwise the
		// internal cache dir.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist)
			localFileRoot = context.getExternalCacheDir().getPath();
		else if (!sdCardExist)
			localFileRoot = context.getCacheDir().getPath();
		// Every download is saved to this same path ending in temp.apk, and installApk later reads
		// it through apkFile.
		String filepath = localFileRoot + PathConfig.downloadsDirPath + "temp.apk";
		File downloadsDir = new File(localFileRoot, Environment.DIRECTORY_DOWNLOADS);
		if (!downloadsDir.exists() && !downloadsDir.isDirectory())
			downloadsDir.mkdir();
		apkFile = new File(filepath);
		final RequestParams request = new RequestParams(url);
		request.setSaveFilePath(apkFile.getAbsolutePath());
		// A new dialog is built on each call, and the receiver and installApk read the fields set
		// here, so they act on the most recent download.
		progressDialog = new Dialog(context, R.style.ProgressSpinner);
		progressDialog.setContentView(R.layout.dialog_progress_bar);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressBar = (ProgressBar) progressDialog.findViewById(R.id.download_progress_bar);
		final TextView progressText = (TextView) progressDialog.findViewById(R.id.tv_progress);
		downloadLayout = (RelativeLayout) progressDialog.findViewById(R.id.rl_clickdownload);
		// Tapping the retry layout restarts the download with the same request and TextView, so
		// progress shows in this dialog again.
		downloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(progressText, request);
			}
		});
		// The dialog is not shown here; it first appears from onLoading once progress arrives.
		startDownload(progressText, request);
	}

	private void startDownload(final TextView progressText, final RequestParams request) {
		x.http().get(request, new Callback.ProgressCallback<File>() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// On failure the dialog closes and dialogShown is cleared, so the next
				// checkForUpdate can prompt again.
				throwable.printStackTrace();
				progressDialog.dismiss();
				dialogShown = false;
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Example: current 512 of total 2048 gives 25.0, shown as the text "25.00" and set
				// on the bar as 25, since the bar takes a whole percent.
				float percent = ((float) current * 100) / (float) total;
				DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
				String percentText = decimalFormat.format(percent);
				progressBar.setProgress((int) percent);
				progressText.setText(percentText);
				// show runs on every progress tick, which is what first makes the dialog visible
				// once data arrives.
				progressDialog.show();
			}

			@Override
			public void onSuccess(File file) {
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
						"application/vnd.android.package-archive");
				// installApk runs the file and signature checks and starts the installer.
				installApk();
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}
		});
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		// Cleared first, so a later check can prompt again even if the file then fails the checks
		// below.
		dialogShown = false; // 对话框已经关闭
		String command = "chmod 644 " + apkFile.getAbsolutePath();
		Runtime runtime = Runtime.getRuntime();
		try {
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The installer starts only for an existing, non-empty file whose package and signatures
		// match this app; otherwise nothing happens and no message is shown.
		if (apkFile.exists() && apkFile.length() != 0 && hasOwnSignature(apkFile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}

	private boolean hasOwnSignature(File file) {
		try {
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo returns null for a file it cannot parse as a package, which
			// makes this method return false.
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element in order, so the
			// archive must carry the installed app's certificates; a missing or empty list fails
			// on its own.
			return archive != null && context.getPackageName().equals(archive.packageName)
					&& archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Reached when this app's own package lookup fails; it counts as no match.
			e.printStackTrace();
			return false;
		}
	}
}
