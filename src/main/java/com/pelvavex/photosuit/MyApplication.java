/*
 * Holds process-wide state for the app's screens. At startup it cancels alarms, stores a
 * user-agent string and configures the shared ImageLoader. Afterwards it serves a single reused
 * Toast, two image lists with their counts, and one banner AdView. That banner moves between
 * screens: loadAdd creates it and requests an ad, its listener sets isAdloaded, getAdView detaches
 * it so a caller can attach it, and addDestory tears it down. The gallery helpers pass written
 * files to the media scanner.
 */
package com.pelvavex.photosuit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.objects.ImageData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	private String TAG = getClass().getSimpleName();

	/**
	 * Shared list that setImageData refills in place rather than replacing, so a reference
	 * returned earlier by getImageData sees the new items.
	 */
	private ArrayList<ImageData> imageData = new ArrayList<>();

	/**
	 * Count kept apart from the list; nothing here ties it to imageData.size(), so screens must
	 * set it themselves.
	 */
	private int totalImages = 0;
	/**
	 * Second independent list, handled the same way through setImageData1 and getImageData1.
	 */
	private ArrayList<ImageData> imageData1 = new ArrayList<>();

	private int totalImages1 = 0;

	/**
	 * The one banner shared by all screens; null until loadAdd runs and again after addDestory.
	 */
	public AdView mAdView;
	/**
	 * Becomes true only in onAdLoaded; reset to false when loadAdd starts, when a load fails and
	 * in addDestory.
	 */
	public boolean isAdloaded = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs on every process start, so any alarms scheduled earlier are cancelled before
		// anything else.
		AppUtils.cancelAlarms(getApplicationContext());
		try {
			// With versionCode 42 and versionName 1.3, for example, "(42;1.3)" is appended
			// directly after the system http.agent value, with no space.
			String userAgent = "";
			String version = "(" + getApplicationContext().getPackageManager()
					.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
			version = version + ";"
					+ getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName
					+ ")";
			userAgent = System.getProperty("http.agent") + version;
			// If the package lookup throws, nothing is saved and any previously stored User_Agent
			// is left unchanged.
			AppUtils.saveString(getApplicationContext(), "User_Agent", userAgent);

		} catch (PackageManager.NameNotFoundException e) {
		}
		// Must run before any screen displays images through ImageLoader.getInstance(); onCreate
		// runs before any activity is created.
		initImageLoader();
		// One Toast is created here and reused, so a new message replaces the one on screen
		// instead of queuing behind it.
		toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
	}

	Toast toast;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so that classes in secondary dex files can be loaded
		// before onCreate runs.
		MultiDex.install(this);
	}


	/**
	 * Posts to the activity's UI thread because the Toast must be used on the main thread; length
	 * should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public void showToast(final Activity activity, final String message,
			final int length) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Recreates the Toast if the field is still null, for example when this is
					// called before onCreate has assigned it.
					if (MyApplication.this.toast == null) {
						MyApplication.this.toast = Toast.makeText(
								getApplicationContext(), "", Toast.LENGTH_SHORT);
					}
					MyApplication.this.toast.setText(message);
					MyApplication.this.toast.setDuration(length);
					MyApplication.this.toast.show();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Picks the duration itself: a 41-character message is shown with LENGTH_LONG, while a
	 * 40-character one gets LENGTH_SHORT.
	 */
	public void showToast(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (MyApplication.this.toast == null) {
						MyApplication.this.toast = Toast.makeText(
								getApplicationContext(), "", Toast.LENGTH_SHORT);
					}

					MyApplication.this.toast.setText(message);
					// Longer messages stay on screen longer
					MyApplication.this.toast.setDuration(message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
					MyApplication.this.toast.show();
				} catch (Exception e) {
				}
			}
		});
	}

	public void sendGoogleAnalyticsView(String mScreenName) {

	}

	public void sendGoogleAnalyticsEvent(String Category, String Action,
                                         String Label) {
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void initGoogleAnalytics() {

	}

	public void closeGoogleAnalyticsTracker() {
	}

	public void initImageLoader() {
		try {
			// The true flag prefers external storage for the disk cache directory.
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
			DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
			// Images are cached in memory and on disk and rotated according to their EXIF data;
			// ARGB_8888 costs 4 bytes per pixel, and EXACTLY decodes each image down to its target
			// size.
			displayOptionsBuilder.cacheInMemory(true);
			displayOptionsBuilder.considerExifParams(true);
			displayOptionsBuilder.cacheOnDisk(true);
			DisplayImageOptions.Builder configuredOptionsBuilder = displayOptionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
			configuredOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
			DisplayImageOptions defaultDisplayImageOptions = configuredOptionsBuilder.build();
			ImageLoaderConfiguration.Builder configurationBuilder = new ImageLoaderConfiguration.Builder(
					getApplicationContext()).denyCacheImageMultipleSizesInMemory();
			configurationBuilder.writeDebugLogs();
			ImageLoaderConfiguration.Builder cacheConfigurationBuilder = configurationBuilder
	                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	                .diskCache(new UnlimitedDiskCache(cacheDir));
			cacheConfigurationBuilder.defaultDisplayImageOptions(defaultDisplayImageOptions);
			ImageLoaderConfiguration imageLoaderConfiguration = cacheConfigurationBuilder.build();
			ImageLoader.getInstance().init(imageLoaderConfiguration);
		} catch (Exception e) {
		}
	}

	/**
	 * Scans the file and waits for the scanner to return a content URI. On KitKat and later it
	 * then deletes that MediaStore row and broadcasts MEDIA_MOUNTED for the URI. Earlier versions
	 * broadcast MEDIA_MOUNTED for the whole external storage root. A null URI does nothing.
	 */
	public void refreshdeleteGallery(File newFile) {
		try {
			MediaScannerConnection
					.scanFile(
							getApplicationContext(),
							new String[] { newFile.getAbsolutePath() },
							null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									try {
										if (uri != null) {
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
												getApplicationContext()
														.getContentResolver()
														.delete(uri, null, null);

												Intent mediaScanIntent = new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														uri);
												getApplicationContext()
														.sendBroadcast(
																mediaScanIntent);
											} else {
												Intent scanFileIntent = new Intent(
														Intent.ACTION_MEDIA_MOUNTED,
														Uri.parse("file://"
																+ Environment
																		.getExternalStorageDirectory()));
												sendBroadcast(scanFileIntent);
											}
										}
									} catch (Exception e) {
									}
								}
							});
		} catch (Exception e) {
		}
	}

	/**
	 * Only asks the scanner to index the file; the null MIME type lets the scanner infer it, and
	 * the callback ignores the result.
	 */
	public void refreshGallery(File newFile) {
		try {
			MediaScannerConnection
					.scanFile(
							getApplicationContext(),
							new String[] { newFile.getAbsolutePath() },
							null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});
		} catch (Exception e) {
		}
	}

	/**
	 * Besides copying the items, with a list of 5 it serializes the item at randomBetween(0, 4)
	 * with Gson under APP_NOTIFY_DATA; with 0 or 1 items the stored value is left as it was.
	 */
	public void setImageData(ArrayList<ImageData> imageData) {
		this.imageData.clear();
		this.imageData.addAll(imageData);
		try {
			if (imageData.size() > 1) {
				ImageData mImageData = imageData
						.get(AppUtils.randomBetween(0, imageData.size() - 1));
				Gson gson = new Gson();
				String json = gson.toJson(mImageData);
				AppUtils.saveString(getApplicationContext(),
						"APP_NOTIFY_DATA", json);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Returns the live shared list rather than a copy, so changes made by callers affect every
	 * screen.
	 */
	public ArrayList<ImageData> getImageData() {
		return imageData;

	}

	/**
	 * Writes the same APP_NOTIFY_DATA key as setImageData, so whichever setter ran last decides
	 * the stored item.
	 */
	public void setImageData1(ArrayList<ImageData> imageData) {
		this.imageData1.clear();
		this.imageData1.addAll(imageData);
		try {
			if (imageData.size() > 1) {
				ImageData mImageData = imageData
						.get(AppUtils.randomBetween(0, imageData.size() - 1));
				Gson gson = new Gson();
				String json = gson.toJson(mImageData);
				AppUtils.saveString(getApplicationContext(),
						"APP_NOTIFY_DATA", json);
			}
		} catch (Exception e) {
		}

	}

	public ArrayList<ImageData> getImageData1() {
		return imageData1;
	}

	public void settotalImages1(int totalImages) {
		this.totalImages1 = totalImages;
	}

	public int gettotalImages1() {

		return totalImages1;
	}

	public void settotalImages(int totalImages) {
		this.totalImages = totalImages;
	}

	public int gettotalImages() {

		return totalImages;
	}

	private boolean checkPlayServices() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.google.android.gms",
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public boolean isAdNotNull() {
		return mAdView != null;
	}

	/**
	 * Reports true once the ad has loaded as well as while it loads, and false when there is no
	 * view.
	 */
	public boolean isAdloading() {
		if (mAdView == null) {
			return false;
		} else if (isAdloaded) {
			return true;
		} else {
			return mAdView.isLoading();
		}
	}

	public boolean isAdloaded() {
		return isAdloaded;
	}

	/**
	 * Forwards lifecycle calls only to a banner that has finished loading.
	 */
	public void resumeAdd() {
		if (mAdView != null && isAdloaded) {
			mAdView.resume();
		}
	}

	public void pauseAdd() {
		if (mAdView != null && isAdloaded) {
			mAdView.pause();
		}
	}

	/**
	 * Replaces the mAdView reference with a new view and clears isAdloaded before requesting. The
	 * ad unit id comes from preferences, falling back to the AdConfig default. SMART_BANNER sizes
	 * the ad to the screen width.
	 */
	public void loadAdd(final Context activity) {
		try {
			isAdloaded = false;
			mAdView = new AdView(activity);
			String addId = AppUtils.loadString(activity, PrefKeys.BANNER_AD_UNIT_ID,
					AdConfig.DEFAULT_BANNER_AD_UNIT_ID);
			mAdView.setAdUnitId(addId);
			mAdView.setAdSize(AdSize.SMART_BANNER);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdConfig.TEST_DEVICE_PRIMARY)
					.addTestDevice(AdConfig.TEST_DEVICE_SECONDARY)
					.addTestDevice(AdConfig.TEST_DEVICE_TERTIARY)
					.build();
			mAdView.loadAd(adRequest);
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					try {
						isAdloaded = false;
					} catch (Exception e2) {
						return;
					}
					try {
						if (mAdView != null) {
							mAdView.destroy();
						}
						AppUtils.saveBoolean(activity,
								"reload_ad_view", true);
					} catch (Exception e) {
					}

				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					isAdloaded = true;
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}

			});
		} catch (Exception e) {
		}
	}

	/**
	 * A view can have only one parent, so it is first removed from its previous screen's layout
	 * before the caller adds it elsewhere. When there is no view yet, a new one is returned that
	 * has not loaded yet, or null if loadAdd threw.
	 */
	public AdView getAdView(Context activity) {
		if (mAdView != null) {
			try {
				if (mAdView.getParent() != null) {
					((ViewGroup) mAdView.getParent()).removeView(mAdView);
				}
			} catch (Exception e) {
			}
		} else {
			loadAdd(activity);
		}
		return mAdView;
	}

	/**
	 * Detaches, destroys and clears the banner, so the next getAdView call creates and loads a
	 * fresh one.
	 */
	public void addDestory(Context context) {
		try {
			if (mAdView != null) {
				try {
					if (mAdView.getParent() != null) {
						((ViewGroup) mAdView.getParent()).removeView(mAdView);
					}
				} catch (Exception e) {
				}
				mAdView.destroy();
			}
			mAdView = null;
			isAdloaded = false;

		} catch (Exception e) {
		}

	}
}
