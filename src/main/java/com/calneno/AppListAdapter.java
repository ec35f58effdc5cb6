/*
 * Turns the activity's offer rows into list views. items is filled and changed by AppListActivity
 * on the UI thread. getView copies each row's fields into views found through a DownloadViewHolder
 * kept as the view's tag, so recycled views skip the lookups. Each bind attaches a fresh
 * DownloadClickListener for that row and position.
 */
package com.calneno;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class AppListAdapter extends BaseAdapter {
	final AppListActivity activity;
	/**
	 * Points at the holder of the view bound last; getView reassigns it on every call.
	 */
	DownloadViewHolder holder;
	final List<AppInfo2> items = new ArrayList<AppInfo2>();

	AppListAdapter(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no view to recycle: inflate it, look up every child
		// once and keep the holder as its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.offer_item, parent, false);
			holder = new DownloadViewHolder(this);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iconView);
			holder.percentView = (TextView) convertView.findViewById(R.id.percentView);
			holder.speedView = (TextView) convertView.findViewById(R.id.speedView);
			holder.sizeView = (TextView) convertView.findViewById(R.id.sizeView);
			holder.statusView = (TextView) convertView.findViewById(R.id.statusView);
			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.titleView = (TextView) convertView.findViewById(R.id.titleView);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.detailPanel = (LinearLayout) convertView.findViewById(R.id.detailPanel);
			holder.actionPanel = (LinearLayout) convertView.findViewById(R.id.actionPanel);
			holder.actionButton = (Button) convertView.findViewById(R.id.actionButton);
			holder.infoView = (TextView) convertView.findViewById(R.id.infoView);
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		// Every field is set on every bind, because a recycled view still shows the previous row's
		// values.
		AppInfo2 item = items.get(position);
		holder.titleView.setText(item.title);
		holder.actionButton.setText(item.status);
		holder.infoView.setText(item.hint);
		holder.statusView.setText(item.statusText);
		holder.detailPanel.setVisibility(item.detailVisibility);
		holder.actionPanel.setVisibility(item.actionVisibility);
		holder.progressBar.setProgress(item.percent);
		holder.percentView.setText(item.percent + "%");
		// Integer division, so 1536 bytes per second shows as 1 KB/s and anything below 1024 shows
		// as 0.
		holder.speedView.setText(item.bytesPerSecond / 1024 + " KB/s");
		holder.sizeView.setText(item.totalLength / 1024 + " KB");
		holder.timeView.setText(item.remainingSeconds + " s left");
		// A new listener on each bind, so the button acts on the row now shown, not the one the
		// recycled view held before.
		holder.actionButton.setOnClickListener(new DownloadClickListener(this, item, position));
		return convertView;
	}
}
