package com.calneno;

public interface DownloadCallback {
	/**
	 * Called with a download's byte range, total length, paths, running flag, timing figures,
	 * thread count and labels.
	 */
	void onDownloadUpdate(int cursorStart, int cursorEnd, int totalLength, String fileUrl, String filePath, boolean isRunning, int percent,
			int bytesPerSecond, int remainingSeconds, int elapsedSeconds, int totalSeconds, int threadNum, String phase, String status);
}
