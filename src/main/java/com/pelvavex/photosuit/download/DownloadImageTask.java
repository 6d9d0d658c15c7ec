/*
 * Downloads one queued photo into a file in the app directory on a background thread, with a modal
 * progress dialog, and reports the outcome to two listeners. onPreExecute builds the dialog on the
 * UI thread. doInBackground builds the URL and streams the body in 1 KB chunks, publishing the
 * running byte count. onProgressUpdate turns that count into the shared percent field and posts a
 * ProgressRunnable that copies it into the dialog. onPostExecute, or onCancelled after cancel,
 * calls finish. finish dismisses the dialog, deletes the file on failure and notifies the
 * DownloadListener.
 */
package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.AsyncTask;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.EncodedStrings;
import com.pelvavex.photosuit.api.StringDecoder;
import com.pelvavex.photosuit.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Progress values are cumulative bytes read, and the Boolean result is true only when the body was
 * read to the end.
 */
public final class DownloadImageTask extends AsyncTask<Void, Long, Boolean> {

	private String logTag = "DownloadImageFile";
	private Activity activity;
	private MyQueue queue;
	private DownloadListener resultListener;
	private CompletionListener finishListener;
	private long contentLength;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String fileName;
	/**
	 * Package-private so ProgressRunnable can reach it; it stays null until onPreExecute has built
	 * the dialog.
	 */
	DownloadProgressDialog progressDialog;
	/**
	 * Cleared by onCancelled, after which onPostExecute reports failure whatever the download
	 * returned.
	 */
	private volatile boolean keepRunning = true;
	/**
	 * Last computed percentage; ProgressRunnable reads it when it runs on the UI thread.
	 */
	int percent;
	/**
	 * Highest percentage posted so far, so the UI gets at most one update per whole percent rather
	 * than one per chunk.
	 */
	private int lastPercent = 0;

	private int mode = 1;

	public DownloadImageTask(final Activity activity, final MyQueue queue,
			final DownloadListener resultListener,
			final CompletionListener finishListener) {
		this.activity = activity;
		this.queue = queue;
		this.mode = 1;
		this.resultListener = resultListener;

		this.finishListener = finishListener;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		try {
			activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					String title;
					if (mode == 2) {
						// Share requests get the "preparing to share" title, and plain downloads
						// get the download title.
						if (queue.isShare) {
							title = activity
									.getString(R.string.Preparing_to_share);
						} else {
							title = activity
									.getString(R.string.Download_image);
						}

					} else {
						if (queue.isShare) {
							title = activity
									.getString(R.string.Preparing_to_share);
						} else {
							title = activity
									.getString(R.string.Download_image);
						}

					}
					// The dialog's close button calls responce(true), which cancels this task with
					// interruption; AsyncTask then calls onCancelled and not onPostExecute.
					progressDialog = new DownloadProgressDialog(activity,
							title, new CancelListener() {

								@Override
								public final void responce(
										final Boolean result) {
									if (result) {
										cancel(true);
									}
								}

							});
					// The dialog ignores outside touches and Back, so only the close button or
					// finish closes it.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			});
		} catch (final Exception e1) {
		}
	}

	@Override
	protected final Boolean doInBackground(final Void... params) {
		return downloadFile();
	}

	@Override
	protected final void onProgressUpdate(final Long... bytesRead) {
		super.onProgressUpdate(bytesRead);
		try {
			// A zero length is skipped to avoid division by zero; e.g. 51200 of 102400 bytes gives
			// (100*51200)/102400 = 50.
			if (contentLength != 0) {
				long currentSize = bytesRead[0];
				this.percent = (int) ((100 * currentSize) / contentLength);
				if (this.percent > lastPercent) {
					lastPercent = this.percent;
					activity.runOnUiThread(new ProgressRunnable(this));
				}
			}
		} catch (final Exception e1) {
		}
	}

	private Boolean downloadFile() {
		URLConnection connection = null;
		int downloadResult = -1;
		try {
			// The same name is rebuilt in finish to locate and delete the file after a failure.
			fileName = "Learn How To Draw Tattoo_" + queue.photo.id + "_"
					+ queue.photo.file + ".jpg";

			WallpaperManager manager = WallpaperManager.getInstance(activity);
			manager.getDesiredMinimumWidth();
			manager.getDesiredMinimumHeight();
			ImageData imagedata = queue.photo;
			String baseHost = StringDecoder.getBaseHostPath();
			final byte[] encodedThumbnailPath = EncodedStrings.thumbnailPath;
			String thumbnailBaseUrl = baseHost + StringDecoder.decode(new String(encodedThumbnailPath));
			// The URL is the decoded thumbnail base, a fixed path segment, the photo id, two
			// values from randomBetween(10000, 99999), "/0x0/", the platform name and
			// "/wallpaper.jpg".
			String downloadUrl = thumbnailBaseUrl
					+ "/iRE26G7SiBxXTUfoLmAXWmWA0PH5oIVMXd4RQL1D"
					+ imagedata.id
					+ AppUtils.randomBetween(10000, 99999)
					+ AppUtils.randomBetween(10000, 99999) + "/0x0/"
					+ StringDecoder.getPlatformName() + "/wallpaper.jpg";
			// URL does not escape spaces itself, so they are encoded here before parsing.
			downloadUrl = downloadUrl.replace(" ", "%20");
			try {
				URL url = new URL(downloadUrl);
				connection = url.openConnection();
				try {
					connection.setRequestProperty("accept", "*/*");
					connection.setRequestProperty("connection", "close");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty(
							"User-Agent",
							AppUtils.loadString(activity, "User_Agent", ""));
					connection.setDoOutput(true);
					connection.setDoInput(true);
					// The limits are 60 s to connect and 60 s for each blocking read.
					connection.setConnectTimeout(60 * 1000);
					connection.setReadTimeout(60 * 1000);
				} catch (Exception e) {
				}
				connection.connect();
				contentLength = connection.getContentLength();
				try {
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).getResponseCode();
					}

				} catch (Exception e2) {

				}
				// getContentLength returns -1 when the length is unknown; then nothing is read,
				// downloadResult stays -1 and the task reports failure.
				if (contentLength != -1) {
					inputStream = connection.getInputStream();
					File path = new File(AppUtils.ensureAppDirectory(activity,
							false), fileName);
					path.createNewFile();
					outputStream = new FileOutputStream(path);
					long totalBytesRead = 0;
					byte buffer[] = new byte[1024];
					int length = 0;
					// Cancellation is checked before each read, so it takes effect after the
					// current chunk; the result is then delivered to onCancelled.
					while (!isCancelled()
							&& (length = inputStream.read(buffer, 0, 1024)) >= 0) {
						totalBytesRead += length;
						// The count is published before the chunk is written, so the percentage
						// can run one chunk ahead of the file.
						publishProgress(totalBytesRead);
						outputStream.write(buffer, 0, length);
					}
					downloadResult = 1;
				}
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				// any failure while connecting, reading or closing counts as a failed download
				downloadResult = -1;
			}

		} catch (Exception e) {
			// Failures before the connection is opened, such as building the URL, end up here; the
			// finally block still runs.
			return false;
		} finally {
			try {
				// Runs on every path, including early failures, so the file and the HTTP
				// connection are always released.
				if (outputStream != null) {
					outputStream.close();
				}
				if (connection != null && connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			} catch (Exception e) {
			}
		}
		if (downloadResult == -1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		try {
			// keepRunning is false only after onCancelled has run, and then the outcome is forced
			// to failure.
			if (keepRunning) {
				finish(result);
			} else {
				finish(false);
			}
			if (isCancelled()) {
				keepRunning = false;
				finish(false);
			}

		} catch (final Exception e) {
		}
		// Runs after every delivered result, even if finish threw; a cancelled task never reaches
		// this line.
		finishListener.onTaskFinished();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		keepRunning = false;
		finish(false);
	}

	/**
	 * Finishing runs in this order: dismiss the dialog, delete the file on failure, then notify
	 * the listener with the result and queue entry.
	 */
	private void finish(final boolean result) {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (final Exception e3) {
		}
		try {
			// A null fileName means downloadFile stopped before naming the file, so there is
			// nothing to delete.
			if (!result && activity != null && fileName != null) {
				File path = new File(AppUtils.ensureAppDirectory(activity,
						false), fileName);
				if (path.exists()) {
					AppUtils.deleteFileAndRefreshGallery(activity, path);
				}
			}
		} catch (final Exception e) {
		}
		if (resultListener != null && queue != null) {
			resultListener.onDownloadComplete(result, queue);
		}
	}

/**
 * Notified once onPostExecute has handled the result, after the DownloadListener callback.
 */
public interface CompletionListener{
public void onTaskFinished();	
}

}
