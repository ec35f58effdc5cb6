/*
 * Downloads one URL into a file with several DownloadThreads, one block each, and reports progress
 * to a DownloadCallback. download() asks the server for the length and sizes the file. It resumes
 * each block from a static map of saved per-block progress, starts the threads, then polls them
 * every 500 ms and reports each time. onBytesRead and saveProgress are the entry points for
 * counting bytes and recording a block's progress.
 */
package com.calneno;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class DownloadTask {
	static final String RUNNING = "running";
	static final String DONE = "done";
	static final String FAILED = "failed";

	/**
	 * Keyed by file path, '#' and the 1-based block number. The map is shared by every task in the
	 * process, so a later task for the same path starts each block from the stored count.
	 */
	private static final Map<String, Integer> savedProgress = new ConcurrentHashMap<String, Integer>();

	private final String fileUrl;
	private final String filePath;
	private final int threads;
	private final DownloadCallback callback;
	private int totalLength;
	private int done;
	private int doneBefore;
	private int lastReported;
	private long startTime;

	DownloadTask(String fileUrl, String filePath, int threads, DownloadCallback callback) {
		this.fileUrl = fileUrl;
		this.filePath = filePath;
		this.threads = threads;
		this.callback = callback;
	}

	boolean download() {
		startTime = System.currentTimeMillis();
		DownloadThread[] list = new DownloadThread[threads];
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setConnectTimeout(5 * 1000);
			// getContentLength returns -1 when the server sends no length, and the check below
			// fails the download for any length of zero or less.
			totalLength = http.getContentLength();
			http.disconnect();
			if (totalLength <= 0) {
				throw new IOException("no length for " + fileUrl);
			}
			File file = new File(filePath);
			file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Sizing the file first lets each thread write its own block at its own offset.
			raf.setLength(totalLength);
			raf.close();
			// Block size is rounded up so the blocks cover the whole file: for 10 bytes and 3
			// threads, block is 4, giving 4, 4 and 2.
			int block = (totalLength + threads - 1) / threads;
			for (int i = 0; i < threads; i++) {
				Integer saved = savedProgress.get(filePath + "#" + (i + 1));
				int downloaded = saved == null ? 0 : saved;
				done += downloaded;
				list[i] = new DownloadThread(this, url, filePath, block, downloaded, i + 1);
			}
			// Bytes from earlier runs count toward percent but not toward speed, which report
			// measures from doneBefore.
			doneBefore = done;
			lastReported = done;
			for (DownloadThread t : list) {
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			report(false, "length", FAILED);
			return false;
		}
		while (true) {
			boolean running = false;
			boolean failed = false;
			for (DownloadThread t : list) {
				// A downloaded count of -1 marks a failed thread; one such thread ends the whole
				// download as FAILED, even while others still run.
				if (t.getDownloaded() == -1) {
					failed = true;
				} else if (t.isAlive()) {
					running = true;
				}
			}
			// With no failure and no live thread, every thread has ended, and that is reported as
			// DONE.
			if (failed || !running) {
				report(false, "blocks", failed ? FAILED : DONE);
				return !failed;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				report(false, "blocks", FAILED);
				return false;
			}
			report(true, "blocks", RUNNING);
		}
	}

	synchronized void onBytesRead(int n) {
		done += n;
	}

	void saveProgress(int blockIndex, int downloaded) {
		savedProgress.put(filePath + "#" + blockIndex, downloaded);
	}

	private synchronized void report(boolean isRunning, String phase, String status) {
		// Speed counts only this run's bytes, over at least 1 s: 3000 new bytes after 2 s gives
		// 1500 B/s, and 6000 bytes left then gives 4 s remaining.
		int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
		int bytesPerSecond = (done - doneBefore) / Math.max(elapsed, 1);
		int remaining = bytesPerSecond > 0 ? (totalLength - done) / bytesPerSecond : 0;
		// The multiply is done in long so that done * 100 cannot overflow int for large files.
		int percent = totalLength > 0 ? (int) (done * 100L / totalLength) : 0;
		callback.onDownloadUpdate(lastReported, done, totalLength, fileUrl, filePath, isRunning, percent, bytesPerSecond, remaining,
				elapsed, elapsed + remaining, threads, phase, status);
		// lastReported lets the next report pass the range of bytes added since this one as its
		// first two arguments.
		lastReported = done;
	}
}
