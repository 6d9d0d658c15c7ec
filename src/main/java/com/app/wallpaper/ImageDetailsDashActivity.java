/*
 * Shows one image from a paged list full screen with pinch zoom, lets the user step back and forth
 * through the list, and lets them download, share or set the shown image as wallpaper. The image
 * list and its total count live in MyApplication. loadImageData copies them in, and when position
 * passes the end of the loaded images, loadCurrentImage posts a page request.
 * CategoryResponseHandler then appends the results, writes them back with saveImageData, reloads
 * them and calls loadCurrentImage again. displayImage renders imageData and updates the buttons,
 * while startDownload runs DownloadImageTask, whose downloadListener then shares, sets the
 * wallpaper or reports success. A connectivity receiver is registered in onStart and unregistered
 * in onStop, and it finishes the activity with result 9876 when connectivity stops matching the
 * stored flag.
 */
package com.app.wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.android.objects.MyQueue;
import com.google.gson.Gson;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.MyApplication;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.api.RequestFactory;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.pelvavex.photosuit.dialog.AlertHelper;
import com.pelvavex.photosuit.download.DownloadImageTask;
import com.pelvavex.photosuit.download.DownloadListener;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.util.AdConfig;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailsDashActivity extends LocalBaseActivity {
    /**
     * The image on screen and the one every button acts on, by its id. It is set from the JSON in
     * the "Category" extra or from imageList at position.
     */
    ImageData imageData;
    /**
     * The most recent download task; each call to startDownload replaces it.
     */
    DownloadImageTask downloadTask;
    private String tag = getClass().getSimpleName();
    private TextView noMediaText, titleText;
    private AlertHelper dialogs = new AlertHelper();
    private boolean imageLoaded = false;
    /**
     * Local copy of the list held by MyApplication, indexed by position.
     */
    private ArrayList<ImageData> imageList = new ArrayList<>();
    /**
     * Client for the pending page request. It is cancelled before a new request is made and in
     * onDestroy, so a stale reply cannot append items or move position.
     */
    private AsyncHttpClient apiRequest;
    /**
     * When true, the screen works as a picker: the download icon shows ic_save, the wallpaper
     * button is hidden, and a downloaded or existing file's path is sent back through
     * returnResult.
     */
    boolean handleImage = false;
    /**
     * Zero-based index of the shown image. The nav listener keeps it within 0 to totalCount - 1,
     * and the request handler steps it back by one on a bad reply.
     */
    private int position = 0;
    /**
     * Total number of images across all pages. It comes from the "total" extra, is then replaced
     * by the MyApplication value, and is later replaced by total_count from each good page reply.
     */
    private int totalCount = 0;
    // number of images requested per page
    private int pageSize = 6;
    private ImageView nextIcon, previousIcon, fullPhotoView, downloadIcon, setWallpaperIcon, shareIcon;
    private FrameLayout nextButton, previousButton, downloadButton, setWallpaperButton, shareButton;
    /**
     * Target height passed to RequestFactory.buildImageUrl, so the URL asks for an image sized to
     * fit the space left beside the ad.
     */
    private int requiredHeight;

    /**
     * Adds zoom and pan to fullPhotoView; it must be told through update() when a new bitmap
     * arrives.
     */
    private PhotoViewAttacher photoViewAttacher;
    private BroadcastReceiver connectionReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                position = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("Category")) {
                String data = extras.getString("Category");
                imageData = new Gson().fromJson(data, ImageData.class);
            }

            if (extras.containsKey("isHandleimage")) {
                handleImage = extras.getBoolean("isHandleimage", false);
            }
        }
        initImageLoader();

        // Runs after the extras are read, so the total held by MyApplication replaces the "total"
        // extra. If the stored list is null, addAll throws first and the extra's value is kept.
        loadImageData(getActivity());

        requiredHeight = AdConfig.getRequiredHeight(getActivity());

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setText(R.string.no_service_available);
        noMediaText.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.title_ideas);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navClickListener);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navClickListener);

        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        downloadButton = (FrameLayout) findViewById(R.id.frmDownload);
        downloadButton.setOnClickListener(actionClickListener);
        setWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        setWallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        setWallpaperButton.setOnClickListener(actionClickListener);
        shareIcon = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        photoViewAttacher = new PhotoViewAttacher(fullPhotoView);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Log.e(tag, "updateColorTheme: ------" + position);
        // Picker mode shows the save icon and hides the wallpaper button; INVISIBLE keeps its
        // space in the layout.
        if (handleImage) {
            downloadIcon.setImageResource(R.drawable.ic_save);
            setWallpaperButton.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setImageResource(R.drawable.ic_down_white);
        }
        // At index 0 there is nothing before, so the back arrow starts disabled; the next arrow is
        // checked later, once an image loads.
        if (position == 0) {
            previousIcon.setImageResource(R.drawable.ic_back_disable);
        } else {
            previousIcon.setImageResource(R.drawable.ic_prev_white);
        }
        // An image passed in as an extra is shown at once. Otherwise the image at position is
        // taken from the list or fetched, which needs the network.
        if (imageData != null) {
            displayImage();
        } else {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadCurrentImage();
            } else {
                dialogs.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
        if (AppUtils.isNetworkAvailable(getActivity())){
            startLoadAdd(R.id.adLayout);
        }

    }

    /**
     * Hands the file path back to the caller under "sdcardPath" with RESULT_OK and closes the
     * screen; it is used only in picker mode.
     */
    public final void returnResult(String path) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles download, wallpaper and share taps. All three need read/write permission first;
     * without it the permission dialog opens and the tap does nothing, so the user must tap again
     * after granting.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean allRefused = false;
            if (!canReadWritePermission()) {
                openReadWritePermissionDialog(PrefKeys.READ_WRITE_PERMISSION);
                allRefused = true;
            }
            if (allRefused) {
                return;
            }
            // Download needs the network even when the file is already saved. An existing file is
            // either returned in picker mode or deleted, so in normal mode the button toggles
            // between download and delete.
            if (view == downloadButton) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // No saved file for this id, so a plain download is queued; both flags false
                    // make the listener show the success message.
                    if (!AppUtils.hasFileContaining(imageData.id)) {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            MyQueue item = new MyQueue();
                            item.photo = imageData;
                            item.setAsWallpaper = false;
                            item.isShare = false;
                            startDownload(getActivity(), item);
                        }
                    } else {
                        if (handleImage) {
                            returnResult(AppUtils.findFilePath(imageData.id));
                        } else {
                            String existingFilePath = AppUtils.findFilePath(imageData.id);
                            if (existingFilePath != null) {
                                File file = new File(existingFilePath);
                                // After deletion, the icon goes back to ic_down_white in normal
                                // mode unless the file check still reports a file, in which case
                                // btn_delete is shown again.
                                AppUtils.deleteFileAndRefreshGallery(getActivity(), file);
                                if (handleImage) {
                                    downloadIcon.setImageResource(R.drawable.ic_save);
                                } else {
                                    downloadIcon.setImageResource(R.drawable.ic_down_white);
                                }
                                if (canReadWritePermission()) {
                                    if (!AppUtils.hasFileContaining(imageData.id)) {
                                        if (handleImage) {
                                            downloadIcon.setImageResource(R.drawable.ic_save);
                                        } else {
                                            downloadIcon.setImageResource(R.drawable.ic_down_white);
                                        }
                                    } else {
                                        if (handleImage) {
                                            downloadIcon.setImageResource(R.drawable.ic_save);
                                        } else {
                                            downloadIcon.setImageResource(R.drawable.btn_delete);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    dialogs.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
            } else if (view == setWallpaperButton) {
                if (!AppUtils.hasFileContaining(imageData.id)) {
                    MyQueue item = new MyQueue();
                    item.photo = imageData;
                    item.setAsWallpaper = true;
                    item.isShare = false;
                    startDownload(getActivity(), item);
                    processAd();
                    rotateAd();
                } else {
                    String existingFilePath = AppUtils.findFilePath(imageData.id);
                    setAsWallpaper(existingFilePath);
                }
            } else if (view == shareButton) {
                if (!AppUtils.hasFileContaining(imageData.id)) {
                    MyQueue item = new MyQueue();
                    item.photo = imageData;
                    item.setAsWallpaper = false;
                    item.isShare = true;
                    startDownload(getActivity(), item);
                    processAd();
                    rotateAd();
                } else {
                    String existingFilePath = AppUtils.findFilePath(imageData.id);
                    AdConfig.shareImage(getActivity(), existingFilePath);
                }
            }
        }
    };

    /**
     * Moves position by one in either direction, but only with the network up. Both arrows are
     * re-enabled before loading, and displayImage's completion disables whichever end has been
     * reached.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                dialogs.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                return;
            }
            if (view == nextButton) {
                // With totalCount 10, position 8 moves to 9. A second tap at 9 fails this test and
                // only greys out the next arrow.
                if (position < totalCount - 1) {
                    position += 1;
                    setNextEnabled();
                    setPreviousEnabled();
                    loadCurrentImage();
                    processAd();
                    rotateAd();
                } else {
                    setNextDisabled();
                }
            } else if (view == previousButton) {
                if (position > 0) {
                    position -= 1;
                    setNextEnabled();
                    setPreviousEnabled();
                    loadCurrentImage();
                    processAd();
                    rotateAd();
                } else {
                    setPreviousDisabled();
                }
            }
        }
    };

    private void setNextDisabled() {
        nextIcon.setImageResource(R.drawable.ic_next_disable);
    }

    private void setNextEnabled() {
        nextIcon.setImageResource(R.drawable.ic_next_white);
    }

    private void setPreviousDisabled() {
        previousIcon.setImageResource(R.drawable.ic_back_disable);
    }

    private void setPreviousEnabled() {
        previousIcon.setImageResource(R.drawable.ic_prev_white);
    }


    /**
     * Shows imageList[position] when it is loaded; otherwise it posts a request for pageSize
     * images starting at position. For example, with 6 images loaded (indices 0 to 5), position 6
     * fails size > position, so start=6 and limit=6 are sent.
     */
    private void loadCurrentImage() {
        try {
            // Greys out the next arrow as soon as the last index is reached, before the image has
            // loaded.
            if (position == (totalCount - 1)) {
                setNextDisabled();
            }
            if (imageList.size() > position) {
                // Replies are appended at the end of imageList, so index position matches the
                // server's start index only when the list held exactly position items before the
                // request.
                imageData = imageList.get(position);
                displayImage();
            } else {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    try {
                        int start = position;
                        int limit = pageSize;
                        RequestParams params = RequestFactory.buildAuthParams(getActivity(), String.valueOf(start),
                                String.valueOf(limit));
                        if (apiRequest != null) {
                            apiRequest.cancelRequests(getActivity(), true);
                        }
                        // A new client for each request, with no credentials or default headers;
                        // the user agent comes from the stored "User_Agent" preference, which
                        // defaults to an empty string.
                        apiRequest = new AsyncHttpClient();
                        apiRequest.clearCredentialsProvider();
                        apiRequest.removeAllHeaders();
                        apiRequest.setUserAgent(AppUtils.loadString(getActivity(), "User_Agent", ""));
                        apiRequest.post(getActivity(), RequestFactory.getFileDirUrl(), params,
                                new CategoryResponseHandler());
                    } catch (Exception e) {
                    }
                } else {
                    dialogs.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (photoViewAttacher != null) {
                photoViewAttacher.cleanup();
            }
        } catch (Exception e) {
        }
        try {
            if (apiRequest != null) {
                apiRequest.cancelRequests(getActivity(), true);
                apiRequest = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the list and total in MyApplication, where this screen and later instances of it read
     * them through loadImageData. It is static so callers can fill the store before starting this
     * screen.
     */
    public static void saveImageData(Context context, ArrayList<ImageData> imageList, int totalImages) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            myApplication.setImageData(imageList);
            myApplication.settotalImages(totalImages);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces imageList's contents with the stored list, then takes the stored total. If either
     * call throws, the exception is swallowed, leaving the list cleared or partly filled and
     * totalCount unchanged.
     */
    public final void loadImageData(Context context) {
        try {
            MyApplication myApplication = (MyApplication) context.getApplicationContext();
            imageList.clear();
            imageList.addAll(myApplication.getImageData());
            totalCount = myApplication.gettotalImages();
        } catch (Exception e) {
        }
    }

    /**
     * Receives one page reply. onStart blanks the view and disables actions, onSuccess or
     * onFailure adjusts position and the list and then calls loadCurrentImage again, and onFinish
     * re-enables the buttons.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {
        /**
         * direction is never changed from 1, so a status 0 or 3 reply or a failed request always
         * steps position back by one.
         */
        private int direction = 1;

        public CategoryResponseHandler() {
        }

        @Override
        public void onStart() {
            super.onStart();
            try {
                downloadButton.setEnabled(false);
                setWallpaperButton.setEnabled(false);
                setProgress(true);
                // Clears the old image so a stale picture does not stay on screen while the next
                // page loads.
                fullPhotoView.setImageResource(android.R.color.transparent);
            } catch (Exception e) {
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Category result = new Gson().fromJson(response, Category.class);
                    // Status 0 means no images: the no-media text is shown, position steps back to
                    // the last index that was shown, and the reload below displays that image
                    // again.
                    if (result != null && result.statuscode == 0) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        if (direction == 1) {
                            position -= 1;
                        } else if (direction == -1) {
                            position += 1;
                        } else if (direction == 0) {
                            position = 0;
                        }
                        dialogs.showMessage(getActivity(), getString(R.string.No_images_found));
                    } else if (result != null && result.statuscode == 3) {
                        if (noMediaText.getVisibility() == View.GONE) {
                            noMediaText.setVisibility(View.VISIBLE);
                        }
                        if (direction == 1) {
                            position -= 1;
                        } else if (direction == -1) {
                            position += 1;
                        } else if (direction == 0) {
                            position = 0;
                        }
                        AppUtils.saveBoolean(getActivity(), PrefKeys.SERVICE_UNAVAILABLE, true);
                        dialogs.showMessage(getActivity(), getString(R.string.no_service_available));

                    } else if (result != null && (result.statuscode == 1
                            || result.statuscode == 2) &&
                            (result.imageData != null && !result.imageData.isEmpty())) {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        AppUtils.saveBoolean(getActivity(), PrefKeys.SERVICE_UNAVAILABLE, false);
                        if(result.statuscode == 2) {
                            AppUtils.saveBoolean(getActivity(), PrefKeys.ADS_REMOVED, true);
                            removeAd();
                        }else{
                            AppUtils.saveBoolean(getActivity(), PrefKeys.ADS_REMOVED, false);
                        }
                        // total_count is parsed with Integer.valueOf. A non-numeric value throws
                        // into the outer catch, so the images are not appended and no reload
                        // happens.
                        totalCount = Integer.valueOf(result.total_count);
                        for (int k=0; k<result.imageData.size(); k++){
                            imageList.add(result.imageData.get(k));
                        }
                    } else {
                        if (noMediaText.getVisibility() == View.VISIBLE) {
                            noMediaText.setVisibility(View.GONE);
                        }
                        dialogs.showMessage(getActivity(), getString(R.string.No_images_found));
                    }
                    // Writes the updated list to MyApplication and reads it back, so imageList and
                    // totalCount match the shared copy before loadCurrentImage looks up the image
                    // at position.
                    saveImageData(getActivity(), imageList, totalCount);
                    loadImageData(getActivity());
                    loadCurrentImage();
                } else {
                    dialogs.showMessage(getActivity(), getString(R.string.No_images_found));
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                setProgress(false);
                downloadButton.setEnabled(true);
                setWallpaperButton.setEnabled(true);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] errorResponse, Throwable e) {
            // For example, a failed request for position 6 moves it to 5, and loadCurrentImage
            // shows the already loaded image at index 5 with no new request.
            try {
                setProgress(false);
                // As for status 0, position steps back and that image is shown again.
                if (direction == 1) {
                    position -= 1;
                } else if (direction == -1) {
                    position += 1;
                } else if (direction == 0) {
                    position = 0;
                }
                loadCurrentImage();
            } catch (Exception ex) {
            }
        }
    }

    private void displayImage() {
        // Drops the previous bitmap first so the old image is not shown while the new URL loads.
        fullPhotoView.setImageBitmap(null);
        imageLoader.displayImage(RequestFactory.buildImageUrl(imageData, requiredHeight, false), fullPhotoView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Download and wallpaper stay disabled until this image finishes loading; share is
                // not disabled.
                setProgress(true);
                downloadButton.setEnabled(false);
                setWallpaperButton.setEnabled(false);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure only the progress indicator is hidden and a message is shown; the
                // download and wallpaper buttons keep the disabled state set in onLoadingStarted.
                try {
                    setProgress(false);
                    dialogs.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                try {
                    setProgress(false);
                    // Makes the zoom helper recompute its matrix for the new bitmap, so the image
                    // fits the view instead of keeping the previous image's scale.
                    photoViewAttacher.update();
                    imageLoaded = true;
                    downloadButton.setEnabled(true);
                    setWallpaperButton.setEnabled(true);
                    if(handleImage){
                        downloadIcon.setImageResource(R.drawable.ic_save);
                    }else{
                        downloadIcon.setImageResource(R.drawable.ic_down_white);
                    }
                    // The icon rule used in several places: picker mode always shows ic_save.
                    // Otherwise btn_delete shows when permission is granted and a file exists for
                    // this id, and ic_down_white shows in every other case.
                    if (canReadWritePermission()) {
                        if (!AppUtils.hasFileContaining(imageData.id)) {
                            if (handleImage) {
                                downloadIcon.setImageResource(R.drawable.ic_save);
                            } else {
                                downloadIcon.setImageResource(R.drawable.ic_down_white);
                            }
                        } else {
                            if (handleImage) {
                                downloadIcon.setImageResource(R.drawable.ic_save);
                            } else {
                                downloadIcon.setImageResource(R.drawable.btn_delete);
                            }
                        }
                    }
                    // Greys out the arrow at whichever end has been reached; with totalCount 1 and
                    // position 0, both arrows are greyed out.
                    if (position == (totalCount - 1)) {
                        setNextDisabled();
                    }
                    if (position == 0) {
                        setPreviousDisabled();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setProgress(false);
                    if (handleImage) {
                        downloadIcon.setImageResource(R.drawable.ic_save);
                    } else {
                        downloadIcon.setImageResource(R.drawable.ic_down_white);
                    }
                    if (canReadWritePermission()) {
                        if (!AppUtils.hasFileContaining(imageData.id)) {
                            if (handleImage) {
                                downloadIcon.setImageResource(R.drawable.ic_save);
                            } else {
                                downloadIcon.setImageResource(R.drawable.ic_down_white);
                            }
                        } else {
                            if (handleImage) {
                                downloadIcon.setImageResource(R.drawable.ic_save);
                            } else {
                                downloadIcon.setImageResource(R.drawable.btn_delete);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * Does nothing when AppUtils.ensureAppDirectory gives null or an empty path. Otherwise it runs
     * the task, whose completion callback shows an interstitial ad once the download finishes.
     */
    final void startDownload(Activity activity, MyQueue item) {
        try {
            String dir = AppUtils.ensureAppDirectory(getActivity(), true);
            if (dir == null || dir.length() == 0) {
                return;
            }
            downloadTask = new DownloadImageTask(activity, item, downloadListener, new DownloadImageTask.CompletionListener() {
                @Override
                public void onTaskFinished() {
                    onDownloadInterstitalAD(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                        }
                    });
                }
            });
            downloadTask.execute();
        } catch (Exception ex) {
        }
    }

    /**
     * After a successful download, the new file is found by the downloaded photo's id, added to
     * the gallery and announced through a local "image_downloaded" broadcast, and then exactly one
     * follow-up runs: wallpaper, share or a success message.
     */
    DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadComplete(Boolean isSuccess, MyQueue downloadQue) {
            if (isSuccess) {
                String existingFilePath = AppUtils.findFilePath(downloadQue.photo.id);
                if (existingFilePath != null && existingFilePath.length() != 0) {

                    File imgPath = new File(existingFilePath);
                    AppUtils.refreshGallery(getActivity(), imgPath);
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("image_downloaded"));
                    } catch (Exception ex) {
                    }
                    if (handleImage) {
                        downloadIcon.setImageResource(R.drawable.ic_save);
                    } else {
                        downloadIcon.setImageResource(R.drawable.ic_down_white);
                    }
                    // The icon is computed for imageData, the image now on screen, which can
                    // differ from downloadQue.photo if the user moved on during the download.
                    if (canReadWritePermission()) {
                        if (!AppUtils.hasFileContaining(imageData.id)) {
                            if (handleImage) {
                                downloadIcon.setImageResource(R.drawable.ic_save);
                            } else {
                                downloadIcon.setImageResource(R.drawable.ic_down_white);
                            }
                        } else {
                            if (handleImage) {
                                downloadIcon.setImageResource(R.drawable.ic_save);
                            } else {
                                downloadIcon.setImageResource(R.drawable.btn_delete);
                            }
                        }
                    }
                    if (downloadQue.setAsWallpaper) {
                        setAsWallpaper(existingFilePath);
                    } else if(downloadQue.isShare){
                        AdConfig.shareImage(getActivity(), existingFilePath);
                    } else{
                        dialogs.showMessage(getActivity(), getString(R.string.Downloaded_successfully));
                    }
                    // Picker mode returns the path and closes the screen only after the wallpaper,
                    // share or message step has been started.
                    if (handleImage) {
                        returnResult(existingFilePath);
                    }
                }
            }
        }
    };

    /**
     * Only runs when localPath names an existing regular file; otherwise nothing happens. A null
     * path makes new File throw, which is caught and shown as the load failure message.
     */
    public final void setAsWallpaper(final String localPath) {
        try {
            final File file = new File(localPath);
            if (file.isFile()) {
                // Scans the file so the media store returns a content Uri for it, which the
                // wallpaper chooser needs instead of a raw path.
                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback is not delivered on the UI thread, so
                                    // starting activities and hiding progress are posted back to
                                    // it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setProgress(false);
                                            try {
                                                // Offers every app that accepts ACTION_ATTACH_DATA
                                                // for images in a "Set as:" chooser; if that cannot
                                                // be started, it falls back to opening the image
                                                // with ACTION_VIEW.
                                                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                attachIntent.setDataAndType(uri, "image/*");
                                                attachIntent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(attachIntent, "Set as:"));
                                            } catch (Exception e) {
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    setProgress(false);
                                    dialogs.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception ex) {
            setProgress(false);
            AlertHelper.showMessage(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Compares the stored "Internet_Connected" flag with the current state. Any
                // mismatch saves the new state, dismisses an open dialog and finishes with result
                // code 9876. CONNECTIVITY_ACTION is sticky, so this check also runs right after
                // registration and can close the screen at once.
                boolean isConnected = AppUtils.loadBoolean(getActivity(), "Internet_Connected", false);
                boolean currentConnected = AppUtils.isNetworkAvailable(getActivity());
                if (isConnected != currentConnected) {
                    AppUtils.saveBoolean(getActivity(), "Internet_Connected",
                            AppUtils.isNetworkAvailable(getActivity()));
                    if (dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                    Intent returnIntent = new Intent();
                    ImageDetailsDashActivity.this.setResult(9876, returnIntent);
                    finish();
                }
            }
        };
        registerReceiver(connectionReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }
}
