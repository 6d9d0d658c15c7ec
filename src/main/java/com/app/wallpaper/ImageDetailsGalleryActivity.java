/*
 * Shows image files listed by AppUtils.listImageFiles one at a time, full screen with pinch-zoom,
 * and lets the user page through them, delete or return one, set it as wallpaper or share it.
 * onCreate reads a start index, a total and an optional JSON ImageData from the intent, wires the
 * buttons, and shows either that image or the entry at currentPosition. The images list,
 * currentPosition and totalCount are shared state: reloadImages refills the list from storage, the
 * navigation methods move the index, and loadCurrentImage then displayImage render the entry.
 * Images not yet on disk go through startDownload, whose listener finishes the share, wallpaper or
 * return action.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.download.DownloadImageTask;
import com.pelvavex.photosuit.download.DownloadListener;
import com.pelvavex.photosuit.api.RequestFactory;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailsGalleryActivity extends LocalBaseActivity {
	/**
	 * Height passed to RequestFactory.buildImageUrl, taken from AdConfig in onCreate.
	 */
	private int requiredHeight;
	private uk.co.senab.photoview.PhotoViewAttacher photoViewAttacher;
	protected LinearLayout dashboardLayout;
	ImageData currentImage;
	DownloadImageTask downloadTask;
	private ImageView previousImage, nextImage;
	private ImageView shareImage;
	private ImageView downloadImage, setAsWallpaperImage;
	private FrameLayout shareFrame, downloadFrame, setAsWallpaperFrame;
	private FrameLayout nextFrame, previousFrame;
	private ImageView fullPhotoImage;
	/**
	 * When true, the download button returns the file's path to the caller and the share and
	 * wallpaper buttons are hidden; otherwise it deletes the file.
	 */
	boolean handleImage = false;
	String pickAction = Intent.ACTION_PICK;

	private String tag = getClass().getSimpleName();
	private AlertHelper dialogHelper = new AlertHelper();
	private boolean imageLoaded = false;
	/**
	 * Files listed from storage; currentPosition indexes into it and totalCount mirrors its size
	 * after each reload.
	 */
	private ArrayList<ImageData> images = new ArrayList<ImageData>();

	private int currentPosition = 0;
	private int totalCount = 0;

	/**
	 * Created along with the activity, so posted runnables run on the main thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_details_gallery);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("start")) {
				// Index and total arrive as strings; a non-numeric value makes parseInt throw and
				// onCreate fail.
				currentPosition = Integer.parseInt(extras.getString("start"));
			}
			if (extras.containsKey("total")) {
				totalCount = Integer.parseInt(extras.getString("total"));
			}
			if (extras.containsKey("Category")) {
				String str = extras.getString("Category");
				Gson gson = new Gson();
				// An image passed as JSON is shown directly instead of being looked up by
				// position.
				currentImage = gson.fromJson(str, ImageData.class);
			}
			if (extras.containsKey("isHandleimage")) {
				handleImage = extras.getBoolean("isHandleimage", false);
			}
		}

		initImageLoader();
		dashboardLayout = (LinearLayout) findViewById(R.id.lay_dashboard);
		initImageLoader();
		// This only posts the listing; images stays empty until onCreate has returned and the
		// message loop runs the runnable.
		reloadImages(0);
		requiredHeight = AdConfig.getRequiredHeight(getActivity());
		nextImage = (ImageView) findViewById(R.id.img_next);
		((TextView)findViewById(R.id.txt_title)).setText(R.string.title_downloaded);
		nextFrame = (FrameLayout) findViewById(R.id.frm_next);
		nextFrame.setOnClickListener(navigationListener);
		previousImage = (ImageView) findViewById(R.id.img_previous);
		previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
		previousFrame.setOnClickListener(navigationListener);

		shareImage = (ImageView) findViewById(R.id.imgShare);
		shareFrame = (FrameLayout) findViewById(R.id.frmShare);
		shareFrame.setOnClickListener(actionListener);
		downloadImage = (ImageView) findViewById(R.id.imgDownload);
		downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
		downloadFrame.setOnClickListener(actionListener);
		setAsWallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
		setAsWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
		setAsWallpaperFrame.setOnClickListener(actionListener);
		// In return mode only the save button stays visible; INVISIBLE keeps the hidden frames'
		// space in the layout.
		if (handleImage) {
			downloadImage.setImageResource(R.drawable.ic_save);
			setAsWallpaperFrame.setVisibility(View.INVISIBLE);
			shareFrame.setVisibility(View.INVISIBLE);
		} else {
			downloadImage.setImageResource(R.drawable.btn_delete);
		}
		fullPhotoImage = (ImageView) findViewById(R.id.imgFullPhoto);
		photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(fullPhotoImage);
		photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Multiplying by white leaves every icon pixel unchanged, e.g. a channel of 0x80 times
		// 0xFF/0xFF stays 0x80.
		int color = Color.parseColor("#FFFFFF");
		nextImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		previousImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		shareImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		downloadImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		setAsWallpaperImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		// With no image from the intent, the entry at currentPosition is tried; that path needs a
		// connection, otherwise an alert is shown.
		if (currentImage != null) {
			displayImage();
		} else {
			if (AppUtils.isNetworkAvailable(getActivity())) {
				loadCurrentImage();
			} else {
				dialogHelper.showAlert(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
			}
		}
		// Ads are requested only when a connection is present at creation.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			startLoadAdd(R.id.adLayout);
		}

	}

	// Reloads the saved images; mode 1 moves to a valid position after a deletion
	public final void reloadImages(final int mode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The list is cleared first, so without storage permission it stays empty and
				// totalCount keeps its old value.
				images.clear();
				if (canReadWritePermission()) {
					images.addAll(AppUtils.listImageFiles());
					totalCount = images.size();
					// Mode 0 only refreshes the list; the position and the shown image are left
					// alone.
					if (mode == 1) {
						// Trace: with 3 files, deleting index 2 leaves totalCount 2, equal to the
						// index, so the view steps back to 1; deleting the only file leaves 0 and
						// the screen is closed.
						if (currentPosition == totalCount) {
							if (totalCount == 0) {
								onBackPressed();
							} else {
								showPreviousImage();
							}
						} else {
							// At position 0 the next file now sits in slot 0, so it is reloaded
							// in place.
							if (currentPosition == 0) {
								loadCurrentImage();
								processAd();
								rotateAd();
							} else {
								// Middle deletion, e.g. index 1 of 3: the view steps back to index
								// 0 rather than showing the file that moved into slot 1.
								showPreviousImage();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Moves one step back and reloads; at index 0 it only greys out the previous icon. Both icons
	 * are re-enabled because, after the step, the new index is not known to be an end;
	 * displayImage greys them again on load when it is.
	 */
	private void showPreviousImage() {
		if (currentPosition > 0) {
			currentPosition -= 1;
			enableNextButton();
			enablePreviousButton();
			loadCurrentImage();
			processAd();
			rotateAd();
		} else {
			disablePreviousButton();
		}
	}

	/**
	 * Needs a connection even though entries come from local files; an out-of-range index leaves
	 * the current image as it is, and any exception while displaying is swallowed.
	 */
	private void loadCurrentImage() {

		if (AppUtils.isNetworkAvailable(getActivity())) {
			try {
				if (images.size() > currentPosition) {
					currentImage = images.get(currentPosition);
					displayImage();
				}
			} catch (Exception e) {

			}
		} else {
			dialogHelper.showAlert(getActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
			return;
		}
	}

	private void showNextImage() {
		// The upper bound is totalCount - 1, so with 5 files index 4 is the last and a further tap
		// only disables the next icon.
		if (currentPosition < totalCount - 1) {
			currentPosition += 1;
			enableNextButton();
			enablePreviousButton();
			loadCurrentImage();
			processAd();
			rotateAd();
		} else {
			disableNextButton();
		}
	}

	/**
	 * Both navigation frames share this listener and are told apart by view identity; no step
	 * happens while offline.
	 */
	View.OnClickListener navigationListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				dialogHelper.showAlert(getActivity(),
						getString(R.string.connection_title),
						getString(R.string.connection_not_available));
				return;
			}
			if (view == nextFrame) {
				showNextImage();
			} else if (view == previousFrame) {
				showPreviousImage();
			}
		}
	};

	private void disableNextButton() {
		nextImage.setImageResource(R.drawable.ic_next_disable);
	}

	private void enableNextButton() {
		nextImage.setImageResource(R.drawable.ic_next_white);
	}

	private void disablePreviousButton() {
		previousImage.setImageResource(R.drawable.ic_back_disable);
	}

	private void enablePreviousButton() {
		previousImage.setImageResource(R.drawable.ic_prev_white);
	}

	/**
	 * Actions stay disabled from the start of a load until it completes, so a failed load leaves
	 * them disabled.
	 */
	private void enableActions() {
		downloadFrame.setEnabled(true);
		setAsWallpaperFrame.setEnabled(true);
		shareFrame.setEnabled(true);
	}

	private void disableActions() {
		downloadFrame.setEnabled(false);
		setAsWallpaperFrame.setEnabled(false);
		shareFrame.setEnabled(false);
	}

	View.OnClickListener actionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			boolean hasError = false;
			// Every action needs storage permission; without it a request dialog opens and the tap
			// is dropped.
			if (!canReadWritePermission()) {
				openReadWritePermissionDialog(PrefKeys.STORAGE_PERMISSION_REQUEST);
				hasError = true;
			}
			if (hasError) {
				return;
			}
			if (view == downloadFrame) {
				// The download frame acts only on a file whose name contains the image id: in
				// return mode it returns that file's path, otherwise it deletes the file and
				// reloads in mode 1 to choose the next position.
				if (AppUtils.hasFileContaining(currentImage.id)) {

					if (handleImage) {
						returnPath(AppUtils.findFilePath(currentImage.id));

					} else {
						File file = new File(currentImage.sdcardPath);
						AppUtils.deleteFileAndRefreshGallery(getActivity(),
								file);
						reloadImages(1);
					}

				}
			} else if (view == setAsWallpaperFrame) {
				// An existing file goes straight to the chooser; otherwise it is downloaded first
				// and the download listener opens the chooser.
				if (AppUtils.hasFileContaining(currentImage.id)) {
					openSetAsChooser(AppUtils.findFilePath(currentImage.id));
				} else {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						MyQueue myQueue = new MyQueue();
						myQueue.photo = currentImage;
						myQueue.setAsWallpaper = true;
						myQueue.isShare = false;
						startDownload(getActivity(), myQueue);
					} else {
						Toast.makeText(getActivity(),
								"Internet is not Connected.",
								Toast.LENGTH_SHORT).show();
					}
					processAd();
					rotateAd();
				}
			} else if (view == shareFrame) {
				// Unlike set-as-wallpaper, share starts a download without a connectivity check.
				if (AppUtils.hasFileContaining(currentImage.id)) {
					String path = AppUtils.findFilePath(currentImage.id);
					AdConfig.shareImage(getActivity(), path);
				} else {
					MyQueue myQueue = new MyQueue();
					myQueue.photo = currentImage;
					myQueue.setAsWallpaper = false;
					myQueue.isShare = true;
					startDownload(getActivity(), myQueue);
					processAd();
				}
			}

		}
	};

	private void displayImage() {
		// Clearing the view first keeps the previous bitmap from showing while the next one loads.
		fullPhotoImage.setImageResource(android.R.color.transparent);
		fullPhotoImage.setImageBitmap(null);
		// The URL depends on requiredHeight as well as on the image data.
		String url = RequestFactory.buildImageUrl(currentImage,
				requiredHeight, true);
		imageLoader.displayImage(url, fullPhotoImage,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						setProgress(true);
						disableActions();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						try {
							setProgress(false);
							dialogHelper.showMessage(getActivity(),
									getString(R.string.Fail_to_load_image));
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						try {
							setProgress(false);
							photoViewAttacher.update();
							imageLoaded = true;
							enableActions();
							// The ends are checked only after a successful load: index totalCount
							// - 1 greys next and index 0 greys previous; with one file both are
							// greyed.
							if (currentPosition == totalCount - 1) {
								disableNextButton();
							}
							if (currentPosition == 0) {
								disablePreviousButton();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						try {
							setProgress(false);
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Hands the path back as the sdcardPath extra with RESULT_OK and closes the screen.
	 */
	public final void returnPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("sdcardPath", path);
		setResult(RESULT_OK, intent);
		finish();
	}

	final void startDownload(Activity activity, MyQueue myqueue) {
		try {
			// Without a usable app directory the download is skipped silently.
			String path = AppUtils.ensureAppDirectory(getActivity(), true);
			if (path == null || path.length() == 0) {
				return;
			}
			downloadTask = new DownloadImageTask(activity, myqueue,
					downloadListener, new DownloadImageTask.CompletionListener() {

						@Override
						public void onTaskFinished() {
							// Once the task finishes an interstitial is shown; dismissing it
							// triggers nothing further.
							onDownloadInterstitalAD(getActivity(),
									new OnAdsListner() {

										@Override
										public void onAdsDismissed() {
										}
									});
						}
					});
			downloadTask.execute();
		} catch (Exception e) {
		}
	}

	DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadComplete(Boolean result, MyQueue myQueue) {
			if (result) {
				// The saved file is found by image id; if none matches, every follow-up step is
				// skipped.
				String filePath = AppUtils.findFilePath((myQueue.photo.id));
				if (filePath == null || filePath.length() == 0) {

					return;
				}
				File file = new File(filePath);
				AppUtils.refreshGallery(getActivity(), file);
				imageDownloadedUpdate();
				try {
					// A local broadcast tells other screens in the app that a download finished; a
					// failure here is ignored.
					LocalBroadcastManager.getInstance(getActivity())
							.sendBroadcast(new Intent("image_downloaded"));
				} catch (Exception e) {
				}

				// Exactly one follow-up runs: the wallpaper chooser, share, or a success message;
				// in return mode the path is then returned and the screen closes.
				if (myQueue.setAsWallpaper) {
					openSetAsChooser(filePath);
				} else {
					if (myQueue.isShare) {
						AdConfig.shareImage(getActivity(), filePath);
					} else {
						dialogHelper.showMessage(getActivity(),
								getString(R.string.Downloaded_successfully));
					}
				}

				if (handleImage) {
					returnPath(filePath);
				}

			}
		}
	};

	/**
	 * Resets the download button icon to match the screen's mode after a download.
	 */
	private void imageDownloadedUpdate() {
		if (handleImage) {
			downloadImage.setImageResource(R.drawable.ic_save);
		} else {
			downloadImage.setImageResource(R.drawable.btn_delete);
		}
		if (canReadWritePermission()) {
			if (!AppUtils.hasFileContaining(currentImage.id)) {
				if (handleImage) {
					downloadImage.setImageResource(R.drawable.ic_save);
				} else {
					downloadImage.setImageResource(R.drawable.btn_delete);
				}
			} else {
				if (handleImage) {
					downloadImage.setImageResource(R.drawable.ic_save);
				} else {
					downloadImage.setImageResource(R.drawable.btn_delete);
				}
			}
		}
	}

	public final void openSetAsChooser(final String path) {
		try {

			final File file = new File(path);
			if (file.isFile()) {
				// Scanning registers the file with the media store and yields the content Uri used
				// by the intents; a path that is not a regular file does nothing.
				MediaScannerConnection.scanFile(getActivity(), new String[] { file.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String url,final Uri uri) {
										try {
											// The scan callback may arrive off the main thread, so
											// the UI and activity work is moved onto it.
											getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															setProgress(false);
															try {
																// ACTION_ATTACH_DATA lets the user pick an app that
																// uses the image, such as a wallpaper setter; if
																// starting it throws, a plain ACTION_VIEW is tried,
																// and a second failure is ignored.
																Intent setWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
																setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);

																setWallpaper.setDataAndType(uri, "image/*");
																setWallpaper.putExtra("mimeType", "image/*");
																startActivity(Intent.createChooser(setWallpaper, "Set as:"));
															} catch (Exception e) {
																try {
																	Intent intent = new Intent();
																	intent.setAction(Intent.ACTION_VIEW);
																	intent.setDataAndType(uri, "image/*");
																	startActivity(intent);
																} catch (Exception e2) {
																}
															}
														}
													});
										} catch (Exception e) {
											setProgress(false);
											dialogHelper.showMessage(getActivity(),getString(R.string.Fail_to_load_image));
										}
									}
								});
			}
		} catch (Exception e) {
			setProgress(false);
			dialogHelper.showMessage(getActivity(),
					getString(R.string.Fail_to_load_image));
		}
	}

	@Override
	public void onBackPressed() {
		final Intent intent = new Intent();
		// The result and finish wait for the ad callback, so the screen stays open until the ad is
		// dismissed; result code 9876 goes back to the caller.
		processDirectAd(getActivity(), new OnAdsListner() {
			@Override
			public void onAdsDismissed() {
				setResult(9876, intent);
				finish();
			}
		});
	}

}
