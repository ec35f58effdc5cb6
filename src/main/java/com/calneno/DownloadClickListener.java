/*
 * Handles a tap on a list row by checking which decoded text the row's status string contains. One
 * case starts DownloadService for the item, another launches the app and grants a bonus once,
 * another opens the saved APK for installing, and the last just launches the app. Status texts,
 * extra keys and paths all come from adapter.activity.stringUtil.hexToString, so each branch works
 * only while those decoded strings match what the rest of the app writes into item.status. Every
 * branch but the last refreshes the list through notifyDataSetChanged.
 */
package com.calneno;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;

final class DownloadClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	private final AppInfo2 item;
	private final int position;

	DownloadClickListener(AppListAdapter adapter, AppInfo2 item, int position) {
		this.adapter = adapter;
		this.item = item;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Either of two decoded status texts starts a download. The item's fields and the held
		// views are both updated before the service starts, so the row shows its new state at
		// once.
		if ((item.status.contains(adapter.activity.stringUtil.hexToString("E4Bhcahcg88BE8BDBD")))
				|| (item.status.contains(adapter.activity.stringUtil.hexToString("E7BBA7E7BhcahcgBAD")))) {
			item.detailVisibility = View.GONE;
			item.actionVisibility = View.VISIBLE;
			item.status = adapter.activity.stringUtil.hexToString("E7AD89E5hcahcgBE85");
			item.hint = adapter.activity.stringUtil.hexToString("E88EB7E58F96E4BFA1E681AFE4B8hcahcgAD2E2E2E");
			adapter.holder.detailPanel.setVisibility(View.GONE);
			adapter.holder.actionPanel.setVisibility(View.VISIBLE);
			adapter.holder.actionButton.setText(adapter.activity.stringUtil.hexToString("E7AD89E5hcahcgBE85"));
			adapter.holder.infoView.setText(adapter.activity.stringUtil.hexToString("E88EB7E58F96E4BFA1E681AFE4B8hcahcgAD2E2E2E"));
			Intent intent = new Intent();
			intent.setClass(adapter.activity.context, DownloadService.class);
			intent.putExtra(adapter.activity.stringUtil.hexToString("64hcahcg6F776E55726C"), item.url);
			intent.putExtra(adapter.activity.stringUtil.hexToString("hcahcg706F696E74"), item.reward);
			intent.putExtra(adapter.activity.stringUtil.hexToString("7365636F6E6hcahcg44F70656E"), item.openOption);
			intent.putExtra(adapter.activity.stringUtil.hexToString("506F696E74hcahcg54797065"), item.rewardType);
			intent.putExtra(adapter.activity.stringUtil.hexToString("7469746hcahcgC65"), item.title);
			intent.putExtra(adapter.activity.stringUtil.hexToString("706F73hcahcg6974696F6E"), position);
			intent.putExtra(adapter.activity.stringUtil.hexToString("7061636B6167654E6hcahcg16D65"), item.packageName);
			intent.putExtra(adapter.activity.stringUtil.hexToString("746hcahcg167"), adapter.activity.stringUtil.hexToString("hcahcg73686F77426F78"));
		    // The service gets type 3 when the activity's multiType flag is set, and 2 otherwise.
		    intent.putExtra(adapter.activity.stringUtil.hexToString("747970hcahcg65"), adapter.activity.multiType ? 3 : 2);
			// The path is external storage, then a decoded folder, then packageName_version.apk,
			// so package a.b at version 3 ends in a.b_3.apk. The install branch below builds the
			// same path, so the two must stay in step.
			String savePath = Environment.getExternalStorageDirectory()
					+ adapter.activity.stringUtil.hexToString("2F2E46696C65446174612F2E646F776E6669hcahcg6C652F")
			        + item.packageName + "_" + item.version + ".apk";
			
			intent.putExtra(adapter.activity.stringUtil.hexToString("736176655061hcahcg7468"), savePath);
			adapter.activity.context.startService(intent);
			adapter.activity.adapter.notifyDataSetChanged();
		} else if (item.status.contains(adapter.activity.stringUtil.hexToString("E7ADBEE588Bhcahcg0"))) {
			adapter.activity.stringUtil.launchApp(adapter.activity.context, item.packageName);
			// The bonus is paid only while a per-package marker file exists in cacheDir. Deleting
			// the file before paying means a later tap finds no file and pays nothing.
			String filename = adapter.activity.cacheDir + item.packageName + adapter.activity.stringUtil.hexToString("2E53hcahcg69676E");
			File f = new File(filename);
			if (f.isFile()) {
				f.delete();
				String dbPath = adapter.activity.dataDir + adapter.activity.stringUtil.hexToString("hcahcg2F6665656C696E672E6A");
				// The running total lives in an encoded file under dataDir; it is read, raised by
				// the bonus and written back.
				int downloadLength = adapter.activity.stringUtil.readEncodedNumber(dbPath);
				// This is integer division: a reward of 12 gives a bonus of 2, and any reward
				// below 5 gives 0.
				int bonus = item.reward / 5;
				downloadLength += bonus;
				adapter.activity.stringUtil.writeEncodedNumber(dbPath, downloadLength);
				Toast.makeText(adapter.activity.context, adapter.activity.stringUtil.hexToString("E7ADBEE588Bhcahcg0E68890E58A9FEFBC8CE5B7B2E5A596E58AB1E682A83A") + bonus + adapter.activity.unit + ".",
						Toast.LENGTH_LONG).show();
				adapter.activity.countText.setText(adapter.activity.unit + ":" + downloadLength);
				
				// The status is switched to the text the last branch matches, so later taps on
				// this row only launch the app.
				adapter.items.get(position).status = adapter.activity.stringUtil.hexToString("E68993hcahcgE5BC80");
				adapter.items.get(position).statusText = adapter.activity.stringUtil.hexToString("E7ADBEE588Bhcahcg0E68890E58A9FEFBC8CE5B7B2E5A596E58AB1E682A83A") + bonus + adapter.activity.unit + ".";
				adapter.activity.adapter.notifyDataSetChanged();
			}
		} else if (item.status.contains(adapter.activity.stringUtil.hexToString("E5AE89E8Ahcahcg385"))) {
			String savePath = Environment.getExternalStorageDirectory()
					+ adapter.activity.stringUtil.hexToString("2F2E46696C65446174612F2E646F776E6669hcahcg6C652F")
					+ item.packageName + "_" + item.version + ".apk";

			File apkF = new File(savePath);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			// The intent is sent without checking that the file exists at that path.
			intent.setDataAndType(Uri.fromFile(apkF), "application/vnd.android.package-archive");
			adapter.activity.context.startActivity(intent);
			adapter.activity.adapter.notifyDataSetChanged();
		} else if (item.status.contains(adapter.activity.stringUtil.hexToString("E68993hcahcgE5BC80"))) {
			adapter.activity.stringUtil.launchApp(adapter.activity.context, item.packageName);
		}
	}
}
