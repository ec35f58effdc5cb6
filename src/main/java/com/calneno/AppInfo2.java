package com.calneno;

/**
 * Holds one offer row: the values parsed from the server, the button text and the download
 * progress that the list shows.
 */
final class AppInfo2 {
	String status;
	String statusText;
	String hint;
	String url;
	String title;
	String packageName;
	String version;
	int detailVisibility;
	int actionVisibility;
	int reward;
	int rewardType;
	boolean openOption;
	int percent;
	int bytesPerSecond;
	int totalLength;
	int remainingSeconds;
}
