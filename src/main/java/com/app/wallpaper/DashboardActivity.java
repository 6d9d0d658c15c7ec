/*
 * Shows a paged grid of six remote images, fetched from a web service six at a time and kept in
 * one growing list, with next and previous buttons, a gallery button and a tap on each image that
 * opens a detail screen. changePage clears the six slots and moves currentPage. It then either
 * draws the page from imageDataList through showImages or posts a request. The request's
 * PageLoadCallback appends the reply, copies the list and total into the MyApplication object and
 * reads them back before calling showImages. currentPage, totalCount and imageDataList are shared
 * by the click listeners, changePage, showImages and the callback, and the callback reverses the
 * page step when a reply brings no images or the request fails.
 */
package com.app.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.android.progressview.MaterialProgressDialog;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.RequestFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashboardActivity extends LocalBaseActivity {
	/**
	 * Sent as the isHandleimage extra to both the gallery and the detail screen; nothing in this
	 * class sets it to true.
	 */
	boolean isHandleImage = false;
	String actionPick = Intent.ACTION_PICK;
	TextView titleText;
	private AlertHelper alertHelper = new AlertHelper();
	private AsyncHttpClient requestClient;
	/**
	 * Passed as the size argument of RequestFactory.buildImageUrl for every slot and for every
	 * retry.
	 */
	private int imageSize = 720;
	private TextView noMediaText;
	private ImageView galleryButton;
	private FrameLayout previousButton;
	private FrameLayout nextButton;
	private ImageView nextIcon;
	private ImageView previousIcon;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ImageView imageView6;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Every image record fetched so far, in the order replies were appended; slot k of page p
	 * shows index p * pageSize + k, so page 2 slot 4 is index 16.
	 */
	ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();
	MaterialProgressDialog progressDialog;
	private AVLoadingIndicatorView loadingIndicator1;
	private AVLoadingIndicatorView loadingIndicator2;
	private AVLoadingIndicatorView loadingIndicator3;
	private AVLoadingIndicatorView loadingIndicator4;
	private AVLoadingIndicatorView loadingIndicator5;
	private AVLoadingIndicatorView loadingIndicator6;

	/**
	 * Asks for storage permission when it is missing; otherwise opens MyGalleryActivity with
	 * request code 9824, after an ad when online and at once when offline.
	 */
	View.OnClickListener galleryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(PrefKeys.READ_WRITE_PERMISSION);
            } else {
                try {
                    clearAdView(true);
                    final Intent intent = new Intent(getActivity(),
                            MyGalleryActivity.class);
                    intent.putExtra("action", actionPick);
                    intent.putExtra("isHandleimage", isHandleImage);
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        processDirectAd(getActivity(), new OnAdsListner() {

                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 9824);
                            }
                        });
                    } else {
                        startActivityForResult(intent, 9824);
                    }
                } catch (Exception e) {
                }
            }
        }
    };
	/**
	 * Must stay equal to the six image slots, because showImages fills exactly six views counting
	 * from currentPage * pageSize.
	 */
	private int pageSize = 6;
	/**
	 * Zero-based page index; changePage moves it before the request, and the callback moves it
	 * back when nothing was loaded.
	 */
	private int currentPage = 0;
	/**
	 * Total reported by the service; 0 means no page has been loaded yet, which makes either
	 * navigation button reload page 0.
	 */
	int totalCount = 0;
	private String className = this.getClass().getSimpleName();
	/**
	 * Shared by the next and previous buttons, which it tells apart by comparing the clicked view.
	 */
	View.OnClickListener pageNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (totalCount != 0) {

                if (v == nextButton) {
                    // The last page index is (totalCount - 1) / pageSize. With 20 items it is 3,
                    // covering items 18 and 19. Clicking next there only greys the icon.
                    if ((currentPage == ((totalCount - 1) / pageSize))) {
                        disableNextIcon();
                        return;
                    }
                    // Both icons are reset to white before the step, and showImages greys them
                    // again if the new page sits at an end.
                    previousIcon.setImageResource(R.drawable.ic_prev_white);
                    nextIcon.setImageResource(R.drawable.ic_next_white);
                    changePage(1);
                    processAd();
                    rotateAd();
                } else if (v == previousButton) {
                    if (currentPage == 0) {
                        disablePreviousIcon();
                        return;
                    }
                    nextIcon.setImageResource(R.drawable.ic_next_white);
                    previousIcon.setImageResource(R.drawable.ic_prev_white);
                    changePage(-1);
                    processAd();
                    rotateAd();
                }

            } else {
                // With no total yet, any navigation click restarts from page 0 and requests it
                // again.
                changePage(0);
            }
        }
    };

	/**
	 * Opens the detail screen for the tapped slot; slots without a record carry the null tag set
	 * by changePage and are ignored, and nothing happens when offline.
	 */
	View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                ImageData imageData = (ImageData) v.getTag();
                if (imageData != null) {
                    // The list index is the page start plus the slot number; on page 1, imageView3
                    // gives 6 + 2 = 8.
                    int position = (currentPage * pageSize);
                    if (v == imageView1) {
                        position = position + 0;
                    } else if (v == imageView2) {
                        position = position + 1;
                    } else if (v == imageView3) {
                        position = position + 2;
                    } else if (v == imageView4) {
                        position = position + 3;
                    } else if (v == imageView5) {
                        position = position + 4;
                    } else if (v == imageView6) {
                        position = position + 5;
                    }
                    // All three values travel as strings in the bundle; if serialising the record
                    // fails, the tap is dropped.
                    String categoryString = "";
                    String posString = "";
                    String total = "";
                    try {

                        Gson gson = new Gson();
                        categoryString = gson.toJson(imageData);
                        posString = String.valueOf(position);
                        total = "" + totalCount;
                    } catch (Exception ex) {
                        return;
                    }

                    try {
                        final Intent intent = new Intent(getActivity(),
                                ImageDetailsDashActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("start", posString);
                        bundle.putString("total", total);
                        bundle.putString("Category", categoryString);
                        bundle.putBoolean("isHandleimage", isHandleImage);
                        intent.putExtras(bundle);
                        // The detail screen starts only once the ad is dismissed, with request
                        // code 9876, which onActivityResult checks.
                        processDirectAd(getActivity(), new OnAdsListner() {

                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 9876);
                            }
                        });

                    } catch (Exception e2) {
                    }
                }
            }
        }
    };

	/**
	 * Binds the header, the navigation buttons, the six image views and their six loading
	 * indicators, and hides the no-media text. It then loads the current page only when a network
	 * is available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		initImageLoader();
		noMediaText = (TextView) findViewById(R.id.imgNoMedia);
		noMediaText.setBackgroundResource(R.drawable.bg_white);
		noMediaText.setText(R.string.no_service_available);
		noMediaText.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.title_ideas);
		galleryButton = (ImageView) findViewById(R.id.gallery);
		galleryButton.setOnClickListener(galleryClickListener);
		//--Page navigation-----
		nextIcon = (ImageView) findViewById(R.id.img_next);
		nextButton = (FrameLayout) findViewById(R.id.frm_next);
		nextButton.setOnClickListener(pageNavClickListener);
		previousIcon = (ImageView) findViewById(R.id.img_previous);
		previousButton = (FrameLayout) findViewById(R.id.frm_previous);
		previousButton.setOnClickListener(pageNavClickListener);
		//--Image-----
		imageView1 = (ImageView) findViewById(R.id.image01);
		imageView1.setOnClickListener(imageClickListener);
		imageView2 = (ImageView) findViewById(R.id.image02);
		imageView2.setOnClickListener(imageClickListener);
		imageView3 = (ImageView) findViewById(R.id.image03);
		imageView3.setOnClickListener(imageClickListener);
		imageView4 = (ImageView) findViewById(R.id.image04);
		imageView4.setOnClickListener(imageClickListener);
		imageView5 = (ImageView) findViewById(R.id.image05);
		imageView5.setOnClickListener(imageClickListener);
		imageView6 = (ImageView) findViewById(R.id.image06);
		imageView6.setOnClickListener(imageClickListener);
		//----loading progress-----
		loadingIndicator1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
		loadingIndicator1.setIndicatorStroke(5);
		loadingIndicator1.setVisibility(View.GONE);

		loadingIndicator2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
		loadingIndicator2.setIndicatorStroke(5);
		loadingIndicator2.setVisibility(View.GONE);

		loadingIndicator3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
		loadingIndicator3.setIndicatorStroke(5);
		loadingIndicator3.setVisibility(View.GONE);

		loadingIndicator4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
		loadingIndicator4.setIndicatorStroke(5);
		loadingIndicator4.setVisibility(View.GONE);

		loadingIndicator5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
		loadingIndicator5.setIndicatorStroke(5);
		loadingIndicator5.setVisibility(View.GONE);

		loadingIndicator6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
		loadingIndicator6.setIndicatorStroke(5);
		loadingIndicator6.setVisibility(View.GONE);

		// Multiplying by opaque white leaves each icon pixel as it is, so this filter does not
		// change the icons' colours.
		int color = Color.parseColor("#FFFFFF");
		nextIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		previousIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		// Direction -2 matches none of changePage's branches, so currentPage keeps its starting
		// value of 0 and that page is drawn or fetched.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			changePage(-2);
		} else {
			alertHelper.showAlert(getActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
		// Ads are requested only when online, checked separately from the page load above.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			this.startLoadAdd(R.id.adLayout);
		}
	}

	/**
	 * Direction 1 moves forward, -1 moves back, 0 resets to page 0, and any other value keeps the
	 * page. The method first blanks all six slots so stale images and tags cannot show during the
	 * switch. It then draws the page from imageDataList when the list already holds it, or else
	 * posts one request for it. When offline it only shows the connection alert and changes
	 * nothing.
	 */
	public final void changePage(int direction) {
		if (AppUtils.isNetworkAvailable(getActivity())) {
			try {
				// Cancelling each pending display task stops an image from an earlier page from
				// landing in a slot after the slot was reset.
				imageView1.invalidate();
				imageView1.setImageResource(R.drawable.home_bg);
				imageView1.setTag(null);
				imageLoader.cancelDisplayTask(imageView1);
				//
				imageView2.invalidate();
				imageView2.setImageResource(R.drawable.home_bg);
				imageView2.setTag(null);
				imageLoader.cancelDisplayTask(imageView2);
				//
				imageView3.invalidate();
				imageView3.setImageResource(R.drawable.home_bg);
				imageView3.setTag(null);
				imageLoader.cancelDisplayTask(imageView3);
				//
				imageView4.invalidate();
				imageView4.setImageResource(R.drawable.home_bg);
				imageView4.setTag(null);
				imageLoader.cancelDisplayTask(imageView4);
				//
				imageView5.invalidate();
				imageView5.setImageResource(R.drawable.home_bg);
				imageView5.setTag(null);
				imageLoader.cancelDisplayTask(imageView5);
				//
				imageView6.invalidate();
				imageView6.setImageResource(R.drawable.home_bg);
				imageView6.setTag(null);
				imageLoader.cancelDisplayTask(imageView6);
				//
				setLoadingIndicator1(false);
				setLoadingIndicator2(false);
				setLoadingIndicator3(false);
				setLoadingIndicator4(false);
				setLoadingIndicator5(false);
				setLoadingIndicator6(false);
			} catch (Exception e) {
			}
			try {
				if (direction == 1) {
					currentPage = currentPage + 1;
				} else if (direction == -1) {
					currentPage = currentPage - 1;
				} else if (direction == 0) {
					currentPage = 0;
				}
				// Page 2 covers indexes 12 to 17, so endindex is 18 and the list must hold at
				// least 18 records to skip the request.
				int startindex = (currentPage * pageSize);
				int endindex = startindex + pageSize;
				// The page is already loaded, no request needed
				if (imageDataList.size() >= endindex) {
					showImages();
					return;
				} else {
					// A short last page never reaches endindex, so a known total equal to the list
					// size also counts as fully loaded; with 20 items, page 3 holds only indexes
					// 18 and 19.
					if (totalCount != 0
							&& (totalCount == imageDataList.size())) {
						showImages();
						return;
					}
				}
				// Asks for pageSize records starting at offset currentPage * pageSize, so page 2
				// asks for 6 records from offset 12. The callback appends the reply at the end of
				// imageDataList, which lines up with this page only when the list holds exactly
				// the earlier pages.
				RequestParams params = RequestFactory.buildAuthParams(
						getActivity(), String.valueOf(pageSize * currentPage),
						String.valueOf(pageSize));
				// Any request still running for this context is cancelled before a new client is
				// built.
				if (requestClient != null) {
					requestClient.cancelRequests(getActivity(), true);
				}
				// A new client is built for each request, with no credentials and no default
				// headers, and with the user agent stored under User_Agent (empty when unset).
				requestClient = new AsyncHttpClient();
				requestClient.clearCredentialsProvider();
				requestClient.removeAllHeaders();
				requestClient.setUserAgent(AppUtils.loadString(getActivity(),
						"User_Agent", ""));
				requestClient.post(getActivity(),
						RequestFactory.getServiceUrl(), params,
						new PageLoadCallback(direction));
			} catch (Exception e) {
			}
		} else {
			alertHelper.showAlert(getActivity(),
					getString(R.string.connection_title),
					getString(R.string.connection_not_available));
		}
	}

	/**
	 * Draws the page at currentPage from imageDataList into the six slots, tagging each filled
	 * slot with its record for the click listener. It greys the next icon on the last page and the
	 * previous icon on page 0. Slots past the end of the list keep the blank background from
	 * changePage. An empty list draws nothing and leaves the icons alone.
	 */
	private void showImages() {
		if (imageDataList.size() > 0) {
			int startindex = (currentPage * pageSize);
			// With totalCount 0 this compares against (0 - 1) / 6, which is 0 under Java's
			// truncating division, so page 0 greys next as well.
			if (currentPage == ((totalCount - 1) / pageSize)) {
				disableNextIcon();
			}
			if (currentPage == 0) {
				disablePreviousIcon();
			}
			// Each slot k is filled only when the list has an entry at startindex + k; with 20
			// records, page 3 fills only the first two slots.
			if (imageDataList.size() > startindex) {
				imageView1.setTag(imageDataList.get(startindex));
				imageLoader.displayImage(RequestFactory.buildImageUrl(
						imageDataList.get(startindex), imageSize, false),
						imageView1, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setLoadingIndicator1(true);
							}

							// A failed load hides the indicator first; the retry has no listener,
							// so its progress is not shown and a second failure is not retried.
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								setLoadingIndicator1(false);
								// Retry once without a listener
								imageLoader.displayImage(
										RequestFactory.buildImageUrl(
												imageDataList
														.get(startindex),
												imageSize, false), imageView1);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								setLoadingIndicator1(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								setLoadingIndicator1(false);
							}
						});
			}
			// Slots two to six repeat the first slot's pattern, using offsets 1 to 5 and their own
			// indicators.
			if (imageDataList.size() > (startindex + 1)) {
				imageView2.setTag(imageDataList.get(startindex + 1));
				imageLoader.displayImage(RequestFactory.buildImageUrl(
						imageDataList.get(startindex + 1), imageSize, false),
						imageView2, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setLoadingIndicator2(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								setLoadingIndicator2(false);
								imageLoader.displayImage(
										RequestFactory
												.buildImageUrl(
														imageDataList
																.get(startindex + 1),
														imageSize, false),
										imageView2);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								setLoadingIndicator2(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								setLoadingIndicator2(false);
							}
						});
			}
			if (imageDataList.size() > (startindex + 2)) {
				imageView3.setTag(imageDataList.get(startindex + 2));
				imageLoader.displayImage(RequestFactory.buildImageUrl(
						imageDataList.get(startindex + 2), imageSize, false),
						imageView3, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setLoadingIndicator3(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								setLoadingIndicator3(false);
								imageLoader.displayImage(
										RequestFactory
												.buildImageUrl(
														imageDataList
																.get(startindex + 2),
														imageSize, false),
										imageView3);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								setLoadingIndicator3(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								setLoadingIndicator3(false);
							}
						});
			}
			if (imageDataList.size() > (startindex + 3)) {
				imageView4.setTag(imageDataList.get(startindex + 3));
				imageLoader.displayImage(RequestFactory.buildImageUrl(
						imageDataList.get(startindex + 3), imageSize, false),
						imageView4, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setLoadingIndicator4(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								setLoadingIndicator4(false);
								imageLoader.displayImage(
										RequestFactory
												.buildImageUrl(
														imageDataList
																.get(startindex + 3),
														imageSize, false),
										imageView4);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								setLoadingIndicator4(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								setLoadingIndicator4(false);
							}
						});
			}
			if (imageDataList.size() > (startindex + 4)) {
				imageView5.setTag(imageDataList.get(startindex + 4));
				imageLoader.displayImage(RequestFactory.buildImageUrl(
						imageDataList.get(startindex + 4), imageSize, false),
						imageView5, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setLoadingIndicator5(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								setLoadingIndicator5(false);
								imageLoader.displayImage(
										RequestFactory
												.buildImageUrl(
														imageDataList
																.get(startindex + 4),
														imageSize, false),
										imageView5);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								setLoadingIndicator5(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								setLoadingIndicator5(false);
							}
						});
			}
			if (imageDataList.size() > (startindex + 5)) {
				imageView6.setTag(imageDataList.get(startindex + 5));
				imageLoader.displayImage(RequestFactory.buildImageUrl(
						imageDataList.get(startindex + 5), imageSize, false),
						imageView6, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setLoadingIndicator6(true);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								setLoadingIndicator6(false);
								imageLoader.displayImage(
										RequestFactory
												.buildImageUrl(
														imageDataList
																.get(startindex + 5),
														imageSize, false),
										imageView6);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								setLoadingIndicator6(false);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								setLoadingIndicator6(false);
							}
						});
			}
		}
	}

	/**
	 * Request callback for one page load. It remembers the direction of the page change so that
	 * replies without images and failed requests can undo it.
	 */
	private final class PageLoadCallback extends AsyncHttpResponseHandler {
		/**
		 * The value given to changePage, kept so the reply handling knows which page step to
		 * reverse.
		 */
		private int direction;

		public PageLoadCallback(int direction) {
			this.direction = direction;
		}

		/**
		 * Shows the progress dialog, creating it once and reusing the same instance for later
		 * requests.
		 */
		@Override
        public void onStart() {
            super.onStart();
            try {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(getActivity());
                }
                int loaderColor = Color.parseColor("#424242");
                progressDialog.setLoaderColor(loaderColor);
                progressDialog.run();
            } catch (Exception e) {
            }
        }

		/**
		 * Decodes the body as UTF-8 JSON into a Category and branches on its statuscode. Codes 1
		 * and 2 with a non-empty imageData append the records and set totalCount. Codes 0 and 3
		 * show the no-media text and reverse the page step. Any other reply only hides that text.
		 * An empty body skips everything, including the redraw.
		 */
		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
			try {
				String respose = new String(responseBody, "UTF-8");
				if (respose.length() > 0) {
					Type categoryType = new TypeToken<Category>() {
					}.getType();
					Gson gson = new Gson();
					Category category = gson.fromJson(
							respose, categoryType);
					// Status 0 is handled as a reply without images; reversing the step brings
					// currentPage back to a page the list can draw, so a next step from 3 to 4
					// returns to 3.
					if (category != null && category.statuscode == 0) {
						if (noMediaText.getVisibility() == View.GONE) {
							noMediaText.setVisibility(View.VISIBLE);
						}
						// Undo the page change made before the request
						if (direction == 1) {
							currentPage = currentPage - 1;
						} else if (direction == -1) {
							currentPage = currentPage + 1;
						} else if (direction == 0) {
							currentPage = 0;
						}
					} else if (category != null && category.statuscode == 3) {
						if (noMediaText.getVisibility() == View.GONE) {
							noMediaText.setVisibility(View.VISIBLE);
						}
						if (direction == 1) {
							currentPage = currentPage - 1;
						} else if (direction == -1) {
							currentPage = currentPage + 1;
						} else if (direction == 0) {
							currentPage = 0;
						}
						// Status 3 also stores SERVICE_UNAVAILABLE as true and shows the
						// no-service message; the image branch below stores it as false.
						AppUtils.saveBoolean(getActivity(),
								PrefKeys.SERVICE_UNAVAILABLE,
								true);
						alertHelper.showMessage(
								getActivity(),
								getString(R.string.no_service_available));
					} else if (category != null
							&& (category.statuscode == 1 || category.statuscode == 2)
							&& category.imageData != null
							&& !category.imageData.isEmpty()) {
						if (noMediaText.getVisibility() == View.VISIBLE) {
							noMediaText.setVisibility(View.GONE);
						}
						AppUtils.saveBoolean(getActivity(),
								PrefKeys.SERVICE_UNAVAILABLE,
								false);
						// total_count arrives as text; a non-numeric value throws, the outer catch
						// ends the handler, and neither the append nor the redraw happens.
						totalCount = Integer.valueOf(category.total_count);
						// Records are appended rather than replacing earlier pages, so the list
						// grows as the user pages forward.
						for (int index = 0; index < category.imageData.size(); index++) {
							imageDataList.add(category.imageData.get(index));
						}
					} else {
						// Other replies, including a null Category or codes 1 and 2 with no
						// images, keep the page step in place and still reach the redraw below.
						if (noMediaText.getVisibility() == View.VISIBLE) {
							noMediaText.setVisibility(View.GONE);
						}
					}
					// The list and total are handed to the application object on every non-empty
					// reply, before being read back.
					DashboardActivity.saveImageData(getActivity(), imageDataList,
                            totalCount);
					// Reload the list and total from the application-wide copy
					try {
						MyApplication myApp = (MyApplication) getActivity()
								.getApplicationContext();
						imageDataList.clear();
						imageDataList.addAll(myApp.getImageData());
						totalCount = myApp.gettotalImages();
					} catch (Exception ex) {
					}
					// Redraws from the list as it stands after the read-back; in the reversed
					// cases this is the page before the step.
					showImages();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Closes the dialog at the end of every request, whatever the result.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			try {
				if (progressDialog != null) {
					progressDialog.ClosePD();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Closes the dialog and, as for status 0, undoes the page step taken in changePage and
		 * shows that page again.
		 */
		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody,
				Throwable error) {
			try {
				try {
					if (progressDialog != null) {
						progressDialog.ClosePD();
					}
				} catch (Exception ex) {
				}
				if (direction == 1) {
					currentPage = currentPage - 1;
				} else if (direction == -1) {
					currentPage = currentPage + 1;
				} else if (direction == 0) {
					currentPage = 0;
				}
				// changePage blanked the slots before the request, so this redraws the restored
				// page from the records already held.
				showImages();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Shows or hides the first slot's loading indicator; the five methods after it do the same for
	 * slots two to six.
	 */
	public final void setLoadingIndicator1(boolean visible) {
		if (visible) {
			loadingIndicator1.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator1.setVisibility(View.GONE);
		}
	}

	public final void setLoadingIndicator2(boolean visible) {
		if (visible) {
			loadingIndicator2.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator2.setVisibility(View.GONE);
		}
	}

	public final void setLoadingIndicator3(boolean visible) {
		if (visible) {
			loadingIndicator3.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator3.setVisibility(View.GONE);
		}
	}

	public final void setLoadingIndicator4(boolean visible) {
		if (visible) {
			loadingIndicator4.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator4.setVisibility(View.GONE);
		}
	}

	public final void setLoadingIndicator5(boolean visible) {
		if (visible) {
			loadingIndicator5.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator5.setVisibility(View.GONE);
		}
	}

	public final void setLoadingIndicator6(boolean visible) {
		if (visible) {
			loadingIndicator6.setVisibility(View.VISIBLE);
		} else {
			loadingIndicator6.setVisibility(View.GONE);
		}
	}
	/**
	 * Hands the list and total to the application object through its setters; if the application
	 * context is not a MyApplication, the cast throws and nothing is stored.
	 */
	public static void saveImageData(Context context,
			ArrayList<ImageData> arrayList, int totalImages) {
		try {
			MyApplication myApp = (MyApplication) context
					.getApplicationContext();
			myApp.setImageData(arrayList);
			myApp.settotalImages(totalImages);
		} catch (Exception e) {
		}
	}
	/**
	 * Only swaps the icon image; the button stays clickable, and the navigation listener checks
	 * the page bounds itself.
	 */
	private void disableNextIcon() {
		nextIcon.setImageResource(R.drawable.ic_next_disable);
	}

	private void disablePreviousIcon() {
		previousIcon.setImageResource(R.drawable.ic_back_disable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// The detail screen must return result code 9876 to force a rebuild. The SD card scan
			// request rebuilds for any result.
			if (requestCode == 9876 && resultCode == 9876) {
				getActivity().recreate();
			}
			if (requestCode == PrefKeys.REQUEST_SDCARD_SCAN) {
				getActivity().recreate();
			}
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Registers a new connectivity receiver on every start; onStop removes it, so these two calls
	 * must stay paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Internet_Connected holds the last state seen, and only a change from it triggers
				// any work. The new state is saved before recreating, so the rebuilt activity does
				// not react to the same state again.
				boolean connectionStatus = AppUtils.loadBoolean(getActivity(),
						"Internet_Connected", false);
				if (connectionStatus != AppUtils
						.isNetworkAvailable(getActivity())) {
					AppUtils.saveBoolean(getActivity(),
							"Internet_Connected",
							AppUtils.isNetworkAvailable(getActivity()));
					if (alertHelper.isShowing()) {
						alertHelper.dismiss();
					}
					// Recreating runs onCreate again, which either reloads the page or shows the
					// connection alert, once any open alert has been dismissed.
					getActivity().recreate();
				}
			}
		};
		registerReceiver(connectivityReceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
	}
}
