/*
 * Loads the top-level drawing categories from the server and shows them in a vertical
 * RecyclerView, then opens the chosen category's sub-list. onCreate builds the adapter and starts
 * getAllCategoryData only when the network is up, and MygetAllCategoryDataResponseHandler parses
 * the reply with Gson, filters it into dataCategory and gives it to the adapter. A tap turns the
 * entry stored in the view's tag into JSON and starts CategoryListActivity with it. When online,
 * that start waits until an interstitial ad is dismissed. The banner ad is loaded in onCreate and
 * reloaded only after a return from an offline launch.
 */
package com.pelvavex.howtodraw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.objects.CategoryAllDatInfoClass;
import com.android.objects.CategoryAllDataResponceClass;
import com.android.progressview.MaterialProgressDialog;
import com.google.gson.Gson;
import com.pelvavex.adapter.AllCategoryListAdpater;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import cz.msebera.android.httpclient.Header;
import com.pelvavex.photosuit.api.RequestFactory;
import com.pelvavex.photosuit.api.ResponseHandler;
import com.pelvavex.photosuit.api.StringDecoder;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AllCategoryListActivity extends LocalBaseActivity {
    private String TAG = "AllCategoryListActivity";
    private MaterialProgressDialog materialProgressDialog;
    private AsyncHttpClient asynchttpclient;
    /**
     * Filled only by onSuccessResponce with the entries that pass its filters, then handed to the
     * adapter in a single addAll.
     */
    private ArrayList<CategoryAllDatInfoClass> dataCategory = new ArrayList<>();
    private RecyclerView lstlist;
    public ImageLoader imageLoader;
    private AllCategoryListAdpater allCategoryListAdpater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("More Drawings");
            getSupportActionBar().setElevation(0);
        }
        initImageLoader();
        // The loader returned here is the one given to the adapter for drawing the category
        // images.
        imageLoader = com.pelvavex.photosuit.util.AppUtils.initImageLoader(getActivity());
        lstlist = (RecyclerView) findViewById(R.id.lstlist);
        lstlist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        allCategoryListAdpater = new AllCategoryListAdpater(getActivity(),imageLoader, mItemClickListener);
        lstlist.setAdapter(allCategoryListAdpater);

        // Offline, no request is made at all: the list stays empty and only the connection alert
        // appears, with any failure to show it swallowed.
        if (com.pelvavex.photosuit.util.AppUtils.isNetworkAvailable(getActivity())) {
            getAllCategoryData();
        } else {
            try {
                alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
            }
        }

        // Ads are initialised and the banner in adLayout is loaded only when a connection exists,
        // so offline screens carry no banner from here.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            AdManager.initAds(getActivity());
            startLoadAdd(R.id.adLayout);
        }
    }

    View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // A view whose tag is null is ignored, and a tag of any other type throws a
                // ClassCastException that the surrounding catch absorbs, so the tap does nothing.
                final CategoryAllDatInfoClass categoryAllDatInfoClass = (CategoryAllDatInfoClass) view.getTag();
                if (categoryAllDatInfoClass != null) {
                    clearAdView(true);
                    Gson gson = new Gson();
                    Type type = new TypeToken<CategoryAllDatInfoClass>() {
                    }.getType();
                    // Intent extras carry the entry as a JSON string, and CategoryListActivity
                    // parses it back from the same "categoryAllDatInfoClass" key.
                    String result = gson.toJson(categoryAllDatInfoClass, type);
                    Log.e(TAG, "categoryAllDatInfoClass:" + result);
                    final Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                    intent.putExtra("categoryAllDatInfoClass", result);
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        // Online, the next screen opens only from the ad-dismissed callback with
                        // request code 444. Offline, it opens at once with 222, the only code
                        // onActivityResult reacts to.
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(intent, 444);
                            }
                        });
                    } else {
                        startActivityForResult(intent, 222);
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            clearAdView(true);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from an offline launch (222) reloads the banner that the click cleared.
        // Returns with 444 leave the ad area as it is.
        if (requestCode == 222) {
            startLoadAdd(R.id.adLayout);
        }
    }

    public void getAllCategoryData() {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                // Any request still pending on the old client is cancelled before the client is
                // replaced, so a slow earlier reply cannot add a second batch of categories to the
                // list.
                if (asynchttpclient != null) {
                    asynchttpclient.cancelRequests(getActivity(), true);
                }
                asynchttpclient = new AsyncHttpClient();
                com.pelvavex.photosuit.util.AppUtils.requestWithUserAgent(getActivity(), asynchttpclient);
                // The host comes from the saved "base_url" preference, with
                // RequestFactory.getPublicApiUrl() as the default, followed by the two path parts
                // from StringDecoder in that order.
                asynchttpclient.get(getActivity(), com.pelvavex.photosuit.util.AppUtils.loadString(getActivity(), "base_url", RequestFactory.getPublicApiUrl()) + StringDecoder.getAccountDirPath() + StringDecoder.getCachePath(), new MygetAllCategoryDataResponseHandler(getActivity()));
            } catch (Exception ex) {
            }
        }
    }


    private class MygetAllCategoryDataResponseHandler extends ResponseHandler {
        public MygetAllCategoryDataResponseHandler(Activity context) {
            super(context);
        }

        @Override
        public void onStart() {
            super.onStart();
            // The progress indicator is turned on when the request starts and turned off in both
            // onFinish and the failure callback.
            AllCategoryListActivity.this.setProgress(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AllCategoryListActivity.this.setProgress(false);
        }

        @Override
        public void onFailureResponce(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            AllCategoryListActivity.this.setProgress(false);
        }


        @Override
        public void onSuccessResponce(int statusCode,  Header[] headers, byte[] responseBody) {

            try {
                // The body is decoded as UTF-8, and an empty body is skipped without any change to
                // the list.
                String result = new String(responseBody, "UTF-8");

                if (result.length() > 0) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CategoryAllDataResponceClass>() {
                    }.getType();
                    CategoryAllDataResponceClass categoryAllDataResponceClass = gson.fromJson(result, type);
                    // Only statuscode 1 is used, and any other code leaves the list empty. An
                    // entry is kept only if its name is non-empty, differs from
                    // RequestFactory.getLeadingSegment() ignoring case, and has a non-empty
                    // sub_dir list. For example, from three entries where one matches the leading
                    // segment and one has an empty sub_dir, only the third is added.
                    if (categoryAllDataResponceClass != null && categoryAllDataResponceClass.statuscode == 1) {
                        if (categoryAllDataResponceClass.categoryAllInfoClass != null && categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses != null && !categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.isEmpty()) {
                            for (int i = 0; i < categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.size(); i++) {
                                if (categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i).name != null && categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i).name.length() != 0) {
                                    if (!categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i).name.equalsIgnoreCase(RequestFactory.getLeadingSegment())) {
                                        if (categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i).sub_dir != null && categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i).sub_dir.categoryInfoClasses != null && !categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i).sub_dir.categoryInfoClasses.isEmpty()) {
                                            dataCategory.add(categoryAllDataResponceClass.categoryAllInfoClass.categoryAllDatInfoClasses.get(i));
                                        }
                                    }
                                }
                            }
                        }
                        // The adapter is called only when at least one entry survived the filters.
                        if (dataCategory.size() != 0) {
                            allCategoryListAdpater.addAll(dataCategory);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

}
