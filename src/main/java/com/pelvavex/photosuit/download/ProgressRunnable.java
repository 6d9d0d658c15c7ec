/*
 * Runnable posted to the UI thread that copies task.percent into the task's dialog progress bar,
 * and does nothing if the dialog is missing, hidden or has no bar bound yet.
 */
package com.pelvavex.photosuit.download;

final class ProgressRunnable implements Runnable {

	final DownloadImageTask task;

	ProgressRunnable(final DownloadImageTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		try {

			if (task.progressDialog != null) {
				if (task.progressDialog.isShowing()) {
					if (task.progressDialog.progressBar != null) {
						task.progressDialog.progressBar
								.setProgress(task.percent);
					}
				}
			}

		} catch (Exception e) {
		}
	}
}
