/*
 * Shows locally stored images as a paged grid of six thumbnails and opens a detail screen for the
 * image that is tapped. onCreate binds the views and reads the intent extras. It then posts a task
 * that fills imageDataList from AppUtils.listImageFiles and calls changePage, which loads the
 * thumbnails through the inherited imageLoader. currentPage, pageSize, totalImages and
 * imageDataList are shared by changePage and the two click listeners: the navigation listener
 * moves the page, and the image listener turns the tapped slot back into a list index. When the
 * detail screen returns result 9876, the activity is recreated so the list is read again.
 */
package com.app.wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.android.progressview.AVLoadingIndicatorView;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.RequestFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AppUtils;

import java.util.ArrayList;

public class MyGalleryActivity extends LocalBaseActivity {
    /**
     * The six slots are filled in order starting at imageDataList[currentPage * pageSize]. Each
     * slot's tag holds its ImageData, or null when the slot has no image on the current page.
     */
    ImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage, sixthImage;
    TextView noMediaView;
    protected LinearLayout dashboardLayout;

    private FrameLayout nextFrame, previousFrame;

    private ImageView nextButton;
    private ImageView previousButton;
    /**
     * Each progress bar belongs to the image slot with the same number and is visible only while
     * that slot's thumbnail is loading.
     */
    private AVLoadingIndicatorView progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;

    private String className = getClass().getSimpleName();
    private AlertHelper dialogHelper;

    /**
     * This default holds only until onCreate replaces it with AdConfig.getThumbnailSize; every
     * slot passes it to RequestFactory.buildImageUrl.
     */
    int thumbnailSize = 720;

    /**
     * The handler is created while the activity is constructed, so its runnables run on that
     * thread's looper, which is the main thread for an activity.
     */
    private Handler handler = new Handler();

    ArrayList<ImageData> imageDataList = new ArrayList<ImageData>();

    /**
     * Read from the "isHandleimage" extra and passed on unchanged to the detail screen.
     */
    boolean handleImageFlag = false;
    String actionName = Intent.ACTION_PICK;
    private boolean resumed = false;
    /**
     * Must stay equal to the number of slots, because changePage and imageClickListener assume
     * slot offsets 0 to 5.
     */
    private int pageSize = 6;
    /**
     * Zero-based page number; page p covers list indices p*6 to p*6+5.
     */
    private int currentPage = 0;
    /**
     * Copied from imageDataList.size() only when the list is non-empty. It stays 0 until a
     * non-empty list has been shown, and navigationListener ignores taps while it is 0.
     */
    private int totalImages = 0;

    /**
     * The dialog helper is created per activity and used by navigationListener for the
     * no-connection alert.
     */
    public MyGalleryActivity() {
        this.dialogHelper = new AlertHelper();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gallery);

        // Extras are optional; without them handleImageFlag stays false and actionName stays
        // Intent.ACTION_PICK.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent myIntent = getIntent();

            if (myIntent.hasExtra("isHandleimage")) {
                handleImageFlag = myIntent.getBooleanExtra("isHandleimage", false);
            }
            if (myIntent.hasExtra("action")) {
                actionName = myIntent.getStringExtra("action");
            }
        }

        dashboardLayout = findViewById(R.id.lay_dashboard);

        // initImageLoader must run here, before the posted runnable reaches changePage, because
        // changePage uses imageLoader for every slot.
        thumbnailSize = AdConfig.getThumbnailSize(getActivity());
        initImageLoader();
        noMediaView = (TextView) findViewById(R.id.imgNoMedia);
        noMediaView.setBackgroundResource(R.drawable.bg_white);
        noMediaView.setText(R.string.no_download);
        noMediaView.setTextColor(getResources().getColor(R.color.colorAccent));
        // Stays hidden until the posted runnable finds the list empty.
        noMediaView.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.txt_title)).setText(R.string.title_downloaded);

        nextButton = (ImageView) findViewById(R.id.img_next);
        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        // Both frames share one listener, which tells them apart by comparing the clicked view
        // with nextFrame and previousFrame.
        nextFrame.setOnClickListener(navigationListener);
        previousButton = (ImageView) findViewById(R.id.img_previous);
        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navigationListener);


        firstImage = (ImageView) findViewById(R.id.image01);
        firstImage.setOnClickListener(imageClickListener);

        secondImage = (ImageView) findViewById(R.id.image02);
        secondImage.setOnClickListener(imageClickListener);

        thirdImage = (ImageView) findViewById(R.id.image03);
        thirdImage.setOnClickListener(imageClickListener);

        fourthImage = (ImageView) findViewById(R.id.image04);
        fourthImage.setOnClickListener(imageClickListener);

        fifthImage = (ImageView) findViewById(R.id.image05);
        fifthImage.setOnClickListener(imageClickListener);

        sixthImage = (ImageView) findViewById(R.id.image06);
        sixthImage.setOnClickListener(imageClickListener);

        progressBar1 = (AVLoadingIndicatorView) findViewById(R.id.progressBar01);
        progressBar1.setIndicatorStroke(5);
        progressBar1.setVisibility(View.GONE);
        progressBar2 = (AVLoadingIndicatorView) findViewById(R.id.progressBar02);
        progressBar2.setIndicatorStroke(5);
        progressBar2.setVisibility(View.GONE);
        progressBar3 = (AVLoadingIndicatorView) findViewById(R.id.progressBar03);
        progressBar3.setIndicatorStroke(5);
        progressBar3.setVisibility(View.GONE);
        progressBar4 = (AVLoadingIndicatorView) findViewById(R.id.progressBar04);
        progressBar4.setIndicatorStroke(5);
        progressBar4.setVisibility(View.GONE);
        progressBar5 = (AVLoadingIndicatorView) findViewById(R.id.progressBar05);
        progressBar5.setIndicatorStroke(5);
        progressBar5.setVisibility(View.GONE);
        progressBar6 = (AVLoadingIndicatorView) findViewById(R.id.progressBar06);
        progressBar6.setIndicatorStroke(5);
        progressBar6.setVisibility(View.GONE);

        // Posted rather than run inline, so it runs after onCreate has returned and all views and
        // the loader are already set up.
        handler.post(new Runnable() {
            @Override
            public void run() {
                imageDataList.clear();
                // Without the permission the list stays empty, no page is drawn and noMediaView
                // stays hidden.
                if (canReadWritePermission()) {
                    imageDataList.addAll(AppUtils.listImageFiles());
                    // -2 keeps the current page and only reloads it
                    changePage(-2);
                    // An empty list leaves changePage with nothing to draw, so the placeholder
                    // text is the only content shown.
                    if (imageDataList != null && imageDataList.isEmpty()) {

                        if (noMediaView.getVisibility() == View.GONE) {
                            noMediaView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (noMediaView.getVisibility() == View.VISIBLE) {
                            noMediaView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Ads are requested only when a connection exists at creation time.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set on the first onResume only; the branch does nothing else.
        if (!resumed) {
            resumed = true;

        }


    }


    /**
     * Paging needs a network connection. When offline, an alert is shown and the page stays where
     * it is.
     */
    View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogHelper.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            }
            if (totalImages != 0) {
                if (v == nextFrame) {
                    // Example with 13 images: 13 / 6 = 2, so pages 0, 1 and 2 exist, and on page 2
                    // the next button is only greyed out.
                    if (currentPage == totalImages / pageSize) {
                        disableNextButton();
                    } else {
                        // Covers exact multiples. With 12 images, 12 / 6 = 2, yet page 2 would be
                        // empty; on page 1, start = 12 equals the size, so next is greyed out
                        // instead of moving.
                        int start = (currentPage + 1) * pageSize;
                        if (imageDataList.size() == start) {
                            disableNextButton();
                        } else {
                            // changePage only greys icons out and never restores them, so both are
                            // reset to enabled before the move; changePage then greys out
                            // whichever end was reached.
                            nextButton.setImageResource(R.drawable.ic_next_white);
                            previousButton.setImageResource(R.drawable.ic_prev_white);

                            changePage(1);
                            // The ad calls run after every page move in either direction, and only
                            // after the move.
                            processAd();
                            rotateAd();

                        }
                    }

                } else if (v == previousFrame) {

                    // Page 0 has nothing before it, so the tap only greys out the icon.
                    if (currentPage == 0) {
                        disablePreviousButton();
                    } else {
                        nextButton.setImageResource(R.drawable.ic_next_white);
                        previousButton.setImageResource(R.drawable.ic_prev_white);
                        changePage(-1);
                        processAd();
                        rotateAd();
                    }
                }
            }
        }
    };


    /**
     * Clears the six thumbnails and shows the page selected by direction:
     * 1 next, -1 previous, 0 first, 2 steps back if the current page is past the end.
     */
    public void changePage(int direction) {

        // Every slot first gets the placeholder, a null tag and a cancelled pending load. A slot
        // past the end of the new page therefore keeps no stale image or tap target, and a late
        // load from the old page cannot land in it.
        try {
            firstImage.invalidate();
            firstImage.setImageResource(R.drawable.home_bg);
            firstImage.setTag(null);
            imageLoader.cancelDisplayTask(firstImage);
            secondImage.invalidate();
            secondImage.setImageResource(R.drawable.home_bg);
            secondImage.setTag(null);
            imageLoader.cancelDisplayTask(secondImage);
            thirdImage.invalidate();
            thirdImage.setImageResource(R.drawable.home_bg);
            thirdImage.setTag(null);
            imageLoader.cancelDisplayTask(thirdImage);
            fourthImage.invalidate();
            fourthImage.setImageResource(R.drawable.home_bg);
            fourthImage.setTag(null);
            imageLoader.cancelDisplayTask(fourthImage);
            fifthImage.invalidate();
            fifthImage.setImageResource(R.drawable.home_bg);
            fifthImage.setTag(null);
            imageLoader.cancelDisplayTask(fifthImage);
            sixthImage.invalidate();
            sixthImage.setImageResource(R.drawable.home_bg);
            sixthImage.setTag(null);
            imageLoader.cancelDisplayTask(sixthImage);

            // All six bars are hidden here, so only the loads started below show a bar.
            setProgressBar1Visible(false);
            setProgressBar2Visible(false);
            setProgressBar3Visible(false);
            setProgressBar4Visible(false);
            setProgressBar5Visible(false);
            setProgressBar6Visible(false);

        } catch (Exception e) {

        }

        try {

            if (direction == 1) {
                currentPage++;
            } else if (direction == -1) {
                currentPage--;
            } else if (direction == 0) {
                currentPage = 0;
            } else if (direction == 2) {

                // Example: with 12 images on page 2, 12 <= 12, so the page is empty. performClick
                // runs navigationListener at once, which, given a connection, calls
                // changePage(-1); this call then goes on to draw the now lower currentPage as
                // well.
                if (imageDataList.size() > 0 && imageDataList.size() <= currentPage * pageSize) {
                    previousFrame.performClick();
                }
            }


            int totalsize = imageDataList.size();

            // For an empty list nothing is drawn, totalImages keeps its previous value and the
            // button icons are left as they are.
            if (totalsize > 0) {
                totalImages = totalsize;

                int start = currentPage * pageSize;
                // Uses the same end test as navigationListener. Both ends can match on a single
                // page; for example, 4 images on page 0 grey out both buttons.
                if (currentPage == totalImages / pageSize) {
                    disableNextButton();
                }
                if (currentPage == 0) {
                    disablePreviousButton();
                }

                // A slot is filled only if the list reaches its offset. For example, 14 images on
                // page 2 give start 12, so only the first two slots load.
                if (imageDataList.size() > start) {
                    firstImage.setTag(imageDataList.get(start));


                    // The tag is set before loading starts, so a tap opens the image even while
                    // its thumbnail is still loading.
                    imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start), thumbnailSize, true), firstImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setProgressBar1Visible(true);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setProgressBar1Visible(false);
                            // On failure the same URL is requested once more, without a listener,
                            // so no progress bar shows during that retry. The index comes from
                            // start, captured when this page was drawn.
                            imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start), thumbnailSize, true), firstImage);

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setProgressBar1Visible(false);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setProgressBar1Visible(false);
                        }
                    });
                }

                // Slots two to six repeat the first slot's steps with offsets 1 to 5, each with
                // its own progress bar.
                if (imageDataList.size() > start + 1) {
                    secondImage.setTag(imageDataList.get(start + 1));
                    imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 1), thumbnailSize, true), secondImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setProgressBar2Visible(true);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setProgressBar2Visible(false);
                            imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 1), thumbnailSize, true), secondImage);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setProgressBar2Visible(false);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setProgressBar2Visible(false);
                        }
                    });

                }
                if (imageDataList.size() > start + 2) {
                    thirdImage.setTag(imageDataList.get(start + 2));
                    imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 2), thumbnailSize, true), thirdImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setProgressBar3Visible(true);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setProgressBar3Visible(false);
                            imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 2), thumbnailSize, true), thirdImage);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setProgressBar3Visible(false);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setProgressBar3Visible(false);
                        }
                    });
                }
                if (imageDataList.size() > start + 3) {
                    fourthImage.setTag(imageDataList.get(start + 3));
                    imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 3), thumbnailSize, true), fourthImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setProgressBar4Visible(true);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setProgressBar4Visible(false);
                            imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 3), thumbnailSize, true), fourthImage);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setProgressBar4Visible(false);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setProgressBar4Visible(false);
                        }
                    });
                }

                if (imageDataList.size() > start + 4) {
                    fifthImage.setTag(imageDataList.get(start + 4));
                    imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 4), thumbnailSize, true), fifthImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setProgressBar5Visible(true);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setProgressBar5Visible(false);
                            imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 4), thumbnailSize, true), fifthImage);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setProgressBar5Visible(false);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setProgressBar5Visible(false);
                        }
                    });
                }
                if (imageDataList.size() > start + 5) {
                    sixthImage.setTag(imageDataList.get(start + 5));

                    imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 5), thumbnailSize, true), sixthImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                            setProgressBar6Visible(true);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            setProgressBar6Visible(false);
                            imageLoader.displayImage(RequestFactory.buildImageUrl(imageDataList.get(start + 5), thumbnailSize, true), sixthImage);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            setProgressBar6Visible(false);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            setProgressBar6Visible(false);
                        }
                    });
                }
            }


        } catch (Exception e) {

        }

    }


    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The page is read at tap time, so the index matches the page currently on screen.
            final int page = currentPage;
            // Slots beyond the list have a null tag, so taps on them do nothing.
            ImageData image = (ImageData) v.getTag();

            if (image != null) {

                // Index into imageDataList is page * pageSize plus the slot offset; for example,
                // page 2 and the fifth slot give 12 + 4 = 16.
                int index = page * pageSize;
                if (v != firstImage) {
                    if (v == secondImage) {
                        index = index + 1;
                    } else if (v == thirdImage) {
                        index = index + 2;
                    } else if (v == fourthImage) {
                        index = index + 3;
                    } else if (v == fifthImage) {
                        index = index + 4;
                    } else if (v == sixthImage) {
                        index = index + 5;
                    }
                }
                try {
                    // The image is sent as Gson JSON, and start and total are sent as strings, not
                    // ints.
                    final String jsonData = new Gson().toJson(image);
                    final String start = String.valueOf(index);
                    final String total = "" + totalImages;
                    try {
                        final Intent intent = new Intent(getActivity(), ImageDetailsGalleryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("start", start);
                        bundle.putString("total", total);
                        bundle.putString("Category", jsonData);
                        bundle.putBoolean("isHandleimage", handleImageFlag);
                        intent.putExtras(bundle);
                        // The detail screen starts only once the ad listener's onAdsDismissed
                        // fires; request code 9876 links the screen to onActivityResult.
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 9876);
                            }
                        });
                    } catch (Exception e) {

                    }
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Each of these helpers switches between VISIBLE and GONE, so a hidden bar takes up no layout
     * space.
     */
    public void setProgressBar1Visible(boolean visible) {

        if (visible) {
            progressBar1.setVisibility(View.VISIBLE);
        } else {
            progressBar1.setVisibility(View.GONE);
        }
    }

    public void setProgressBar2Visible(boolean visible) {

        if (visible) {
            progressBar2.setVisibility(View.VISIBLE);
        } else {
            progressBar2.setVisibility(View.GONE);
        }
    }

    public void setProgressBar3Visible(boolean visible) {

        if (visible) {
            progressBar3.setVisibility(View.VISIBLE);
        } else {
            progressBar3.setVisibility(View.GONE);
        }
    }

    public void setProgressBar4Visible(boolean visible) {

        if (visible) {
            progressBar4.setVisibility(View.VISIBLE);
        } else {
            progressBar4.setVisibility(View.GONE);
        }
    }

    public void setProgressBar5Visible(boolean visible) {

        if (visible) {
            progressBar5.setVisibility(View.VISIBLE);
        } else {
            progressBar5.setVisibility(View.GONE);
        }
    }

    public void setProgressBar6Visible(boolean visible) {

        if (visible) {
            progressBar6.setVisibility(View.VISIBLE);
        } else {
            progressBar6.setVisibility(View.GONE);
        }
    }

    /**
     * Only the icon changes; the frame stays clickable, and navigationListener repeats its own
     * bounds checks.
     */
    private void disableNextButton() {
        nextButton.setImageResource(R.drawable.ic_next_disable);
    }

    private void disablePreviousButton() {
        previousButton.setImageResource(R.drawable.ic_back_disable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and the result code must be 9876. recreate builds a new instance,
        // so currentPage returns to 0 and the list is read again from storage; any exception from
        // recreate is ignored.
        if (requestCode == 9876 && resultCode == 9876) {
            try {
                getActivity().recreate();
            } catch (Exception e) {

            }
        }
    }

}
