/*
 * Adds a button to an activity's content frame, pinned to the bottom-end corner. A tap opens
 * AppListActivity with the given thread count passed as the THREADS extra.
 */
package com.calneno;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class UpdateManager {
	static final String THREADS = "threads";

	public static void addFloatingButton(final Activity activity, final int threads, String text, int style) {
		Button button = new Button(activity);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AppListActivity.class);
				intent.putExtra(THREADS, threads);
				activity.startActivity(intent);
			}
		});
		// android.R.id.content is the frame that holds the activity's own layout, so the button is
		// laid on top of it.
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		content.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
	}
}
