/*
 * Shows a list of offers fetched as JSON from the offer_server URL and keeps each row's download
 * progress current. onCreate builds the adapter, registers itself as the static DownloadService
 * callback and starts a background thread. That thread parses the offers and sets each one's
 * button text from package and file checks. Parsed rows reach the adapter only on the UI thread.
 * Download reports from DownloadTask are matched to rows by URL and applied there too.
 */
package com.calneno;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends Activity implements DownloadCallback {
	StringUtil stringUtil;
	Context context;
	boolean multiType;
	AppListAdapter adapter;
	String cacheDir;
	String dataDir;
	String unit;
	TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_list);
		stringUtil = new StringUtil();
		context = this;
		// multiType is true only when the THREADS extra is 3; the extra defaults to 2 when absent.
		multiType = getIntent().getIntExtra(UpdateManager.THREADS, 2) == 3;
		// Kept with a trailing slash so statusOf can append a package name and suffix directly.
		cacheDir = getCacheDir().getPath() + "/";
		dataDir = getApplicationInfo().dataDir;
		countText = (TextView) findViewById(R.id.countText);
		adapter = new AppListAdapter(this);
		((ListView) findViewById(R.id.offerList)).setAdapter(adapter);
		// The field is static, so the most recently created list receives reports from every
		// download the service runs.
		DownloadService.callback = this;
		// The network read cannot run on the UI thread, so loading happens on a plain thread.
		new Thread() {
			@Override
			public void run() {
				loadOffers();
			}
		}.start();
	}

	private void loadOffers() {
		try {
			URL serverUrl = new URL(getString(R.string.offer_server));
			InputStream in = serverUrl.openStream();
			// The whole response is read as UTF-8 before parsing; any failure in fetching or
			// parsing lands in the catch below and leaves the list empty.
			final JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			final List<AppInfo2> offers = new ArrayList<AppInfo2>();
			JSONArray list = json.getJSONArray("offers");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				AppInfo2 item = new AppInfo2();
				item.title = o.getString("title");
				item.packageName = o.getString("packageName");
				item.version = o.getString("version");
				// Resolves the offer's url against the server URL, so a relative path such as
				// "a.apk" becomes a sibling of the server's path; this full string is what
				// onDownloadUpdate later matches against.
				item.url = new URL(serverUrl, o.getString("url")).toString();
				item.reward = o.getInt("reward");
				item.rewardType = o.getInt("rewardType");
				item.openOption = o.getBoolean("openOption");
				// statusOf queries the package manager and the file system, which is why it runs
				// here on the loader thread.
				item.status = statusOf(item);
				item.detailVisibility = View.GONE;
				item.actionVisibility = View.VISIBLE;
				offers.add(item);
			}
			// Adapter items and views may only be touched on the UI thread, so the results are
			// posted there in one step.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					unit = json.optString("unit");
					// Shows the unit next to a number read from a file under the app's data
					// directory; readEncodedNumber gives 0 when that file is missing or holds no
					// number.
					countText.setText(unit + ":" + stringUtil.readEncodedNumber(dataDir + stringUtil.hexToString("hcahcg2F6665656C696E672E6A")));
					adapter.items.addAll(offers);
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order: installed with a marker file in the cache directory, installed without it,
	 * a saved APK on external storage, or none of these. Each case returns its own button text.
	 */
	private String statusOf(AppInfo2 item) {
		if (installed(item.packageName)) {
			// This marker is the file that DownloadService creates after a successful download
			// whose intent set the flag. It is named from the package name plus the same suffix.
			if (new File(cacheDir + item.packageName + stringUtil.hexToString("2E53hcahcg69676E")).isFile()) {
				return stringUtil.hexToString("E7ADBEE588Bhcahcg0");
			}
			return stringUtil.hexToString("E68993hcahcgE5BC80");
		}
		// The APK name joins package and version, so a saved file for another version of the same
		// package is not found.
		String savePath = Environment.getExternalStorageDirectory()
				+ stringUtil.hexToString("2F2E46696C65446174612F2E646F776E6669hcahcg6C652F")
				+ item.packageName + "_" + item.version + ".apk";
		if (new File(savePath).isFile()) {
			return stringUtil.hexToString("E5AE89E8Ahcahcg385");
		}
		return stringUtil.hexToString("E4Bhcahcg88BE8BDBD");
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
	 * the only case that yields false.
	 */
	private boolean installed(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Called from DownloadTask's polling loop on the service's thread, about every half second
	 * while running and once at the end.
	 */
	@Override
	public void onDownloadUpdate(int cursorStart, int cursorEnd, final int totalLength, final String fileUrl, String filePath,
			final boolean isRunning, final int percent, final int bytesPerSecond, final int remainingSeconds, int elapsedSeconds,
			int totalSeconds, int threadNum, String phase, final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every row whose url equals the reported file URL is updated; a report whose URL
				// has no row only triggers a redraw.
				for (AppInfo2 item : adapter.items) {
					if (!item.url.equals(fileUrl)) {
						continue;
					}
					item.percent = percent;
					item.bytesPerSecond = bytesPerSecond;
					item.totalLength = totalLength;
					item.remainingSeconds = remainingSeconds;
					// While running, the progress panel replaces the button; on the final report
					// the button returns, and its text depends on whether the status is DONE.
					if (isRunning) {
						item.detailVisibility = View.VISIBLE;
						item.actionVisibility = View.GONE;
					} else {
						item.detailVisibility = View.GONE;
						item.actionVisibility = View.VISIBLE;
						item.status = stringUtil.hexToString(DownloadTask.DONE.equals(status) ? "E5AE89E8Ahcahcg385" : "E7BBA7E7BhcahcgBAD");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
