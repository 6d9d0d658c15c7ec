/*
 * Full-screen, transparent, undimmed dialog that DownloadImageTask shows while downloading, with a
 * title, a progress bar and a close button. The constructor only stores the title and listener,
 * and the views are bound in onCreate, so progressBar stays null until the dialog is first shown.
 * ProgressRunnable writes that bar directly, and the close button reports cancellation through
 * CancelListener.
 */
package com.pelvavex.photosuit.download;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public final class DownloadProgressDialog extends Dialog {
	private Activity activity;
	private String logTag = "DownloadingProgressDialog";
	private String title;
	private CancelListener cancelListener;
	private ImageView closeButton;
	/**
	 * Package-private for ProgressRunnable and null until onCreate runs.
	 */
	ProgressBar progressBar;

	public DownloadProgressDialog(final Activity context,
			final String title, final CancelListener cancelListener) {
		super(context);
		this.activity = context;
		this.title = title;
		this.cancelListener = cancelListener;
	}

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature must be called before setContentView or it throws; failures are
			// logged and the dialog still opens.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (final Exception e) {
			AppGlobals.logException(activity, logTag, e);
		}
		setContentView(R.layout.dialog_download_image_pg_bar);

		try {
			// The window fills the screen with a transparent background and no dimming, so only
			// the layout's own views show.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (final Exception e) {
			AppGlobals.logException(activity, logTag, e);
		}

		final TextView txtPgTitle = (TextView) findViewById(R.id.txt_roung_pg_title);
		txtPgTitle.setTypeface(AppUtils.loadMediumFont(activity));
		// A null title keeps whatever text the layout defines.
		if (title != null) {
			txtPgTitle.setText(title);
		}
		closeButton = (ImageView) findViewById(R.id.imgClose);
		final int blackColor = Color.parseColor("#424242");
		// MULTIPLY tints the icon toward the dark grey.
		closeButton.setColorFilter(blackColor, PorterDuff.Mode.MULTIPLY);
		progressBar = (ProgressBar) findViewById(R.id.roung_pg_bar);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// With no listener the button does nothing, and the dialog stays open because the
				// task makes it non-cancelable.
				if (cancelListener != null) {
					cancelListener.responce(true);
					dismiss();
				}
			}
		});
	}

}
