/*
 * Saves a paused DownloadThread's block index and byte count, reading both values when it runs
 * rather than when it is built.
 */
package com.calneno;

final class ProgressNotifier implements Runnable {
	final DownloadThread thread;

	ProgressNotifier(DownloadThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		this.thread.listener.saveProgress(this.thread.blockIndex, this.thread.downloaded);
	}
}
