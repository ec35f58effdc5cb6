/*
 * Holds one list row's widgets so that the adapter and DownloadClickListener can change the icon,
 * progress, texts and panels without looking the views up again.
 */
package com.calneno;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadViewHolder {
	ImageView iconView;

	TextView percentView;

	TextView speedView;

	TextView sizeView;

	TextView statusView;

	TextView timeView;

	TextView titleView;

	ProgressBar progressBar;

	LinearLayout detailPanel;

	LinearLayout actionPanel;

	Button actionButton;

	TextView infoView;

	final AppListAdapter adapter;

	DownloadViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
}
