/*
 * Progress dialog that also shows a numeric percentage and can cancel an attached AsyncTask. It is
 * built like DownloadProgressDialog but without the full-screen flag. A caller assigns
 * downloadTask after construction and pushes progress through updateProgress. The close button
 * notifies the listener, dismisses the dialog and cancels the task.
 */
package com.pelvavex.photosuit.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppGlobals;
import com.pelvavex.photosuit.util.AppUtils;

public final class DownloadingDialog extends Dialog {

	/**
	 * Assigned by the caller and cancelled with interruption when the close button is pressed;
	 * null means there is nothing to cancel.
	 */
	public AsyncTask downloadTask;

	private Context context;
	private TextView progressText;
	private String logTag = "CustomDownloadingDialog";
	private String title;
	private CancelListener cancelListener;
	private ProgressBar progressBar;
	private ImageView closeButton;

	public DownloadingDialog(final Context context,
			final String title,
			final CancelListener cancelListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.cancelListener = cancelListener;
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the title bar is removed here; the window is not made full-screen.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (final Exception e) {
			AppGlobals.logException(context, logTag, e);
		}
		setContentView(R.layout.customdownloadingdialog);

		try {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (final Exception e) {
			AppGlobals.logException(context, logTag, e);
		}

		final TextView txtPgTitle = (TextView) findViewById(R.id.txt_roung_pg_title);
		txtPgTitle.setTypeface(AppUtils.loadMediumFont(context));
		if (title != null) {
			txtPgTitle.setText(title);
		}

		progressText = (TextView) findViewById(R.id.txt_progress);

		closeButton = (ImageView) findViewById(R.id.imgClose);
		final int blackColor = Color.parseColor("#424242");
		closeButton.setColorFilter(blackColor, PorterDuff.Mode.MULTIPLY);
		progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Dismissing and cancelling happen only when a listener is set, in this order:
				// notify, dismiss, then cancel the task.
				if (cancelListener != null) {
					cancelListener.responce(true);
					dismiss();
					if (downloadTask != null) {
						downloadTask.cancel(true);
					}

				}
			}
		});

	}

	/**
	 * Call on the UI thread after the dialog is shown; before onCreate, progressText is null and
	 * the NullPointerException is swallowed. For example, 42 shows "42 %".
	 */
	public final void updateProgress(final int percent) {
		try {
			if (progressBar != null) {
				progressBar.setProgress(percent);
			}
			progressText.setText(String.valueOf(percent) + " %");
		} catch (final Exception e1) {
		}
	}
}
