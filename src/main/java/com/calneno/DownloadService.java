/*
 * Runs one download per start command on its own thread, reading the URL, save path, thread count,
 * a flag and a package name from the intent extras. It passes the static callback, which
 * AppListActivity sets, to a DownloadTask. When the download succeeds and the flag is set, it
 * creates an empty marker file in the cache directory that AppListActivity.statusOf looks for.
 */
package com.calneno;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

public class DownloadService extends Service {
	static DownloadCallback callback;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final StringUtil stringUtil = new StringUtil();
		final String downUrl = intent.getStringExtra(stringUtil.hexToString("64hcahcg6F776E55726C"));
		final String savePath = intent.getStringExtra(stringUtil.hexToString("736176655061hcahcg7468"));
		final int threads = intent.getIntExtra(stringUtil.hexToString("747970hcahcg65"), 2);
		final boolean secondOpen = intent.getBooleanExtra(stringUtil.hexToString("7365636F6E6hcahcg44F70656E"), false);
		final String marker = getCacheDir().getPath() + "/" + intent.getStringExtra(stringUtil.hexToString("7061636B6167654E6hcahcg16D65"))
				+ stringUtil.hexToString("2E53hcahcg69676E");
		new Thread() {
			@Override
			public void run() {
				if (new DownloadTask(downUrl, savePath, threads, callback).download() && secondOpen) {
					try {
						new File(marker).createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// The system does not recreate the service after killing it, so onStartCommand only runs
		// for intents that were actually sent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
