/*
 * Shows the sub-categories of one main category, taken entirely from the JSON that
 * AllCategoryListActivity passes in the intent, so no network request is made here.
 * getCategoryData reads each sub-entry name of the form "level-title", sets the entry's difficulty
 * and display category from it, and gives the valid ones to the adapter. A tap sends the chosen
 * entry as JSON, plus the main category name, to DashboardActivity, optionally after an
 * interstitial ad. A local broadcast receiver, registered first in onCreate and unregistered in
 * onDestroy, reacts to splash data by showing an update dialog or a no-service message.
 */
package com.pelvavex.howtodraw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.objects.CategoryAllDatInfoClass;
import com.android.objects.CategoryInfoClass;
import com.android.objects.ResponceData;
import com.google.gson.Gson;
import com.pelvavex.adapter.CategoryListAdpater;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.photosuit.util.PrefKeys;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategoryListActivity extends LocalBaseActivity {
    private String TAG = "CategoryListActivity";
    /**
     * Parsed from the intent extra, and every later step relies on it being non-null, which is why
     * onCreate finishes the activity without it.
     */
    private CategoryAllDatInfoClass categoryAllDatInfoClass;
    private ArrayList<CategoryInfoClass> dataCategory = new ArrayList<>();
    private RecyclerView lstlist;
    public ImageLoader imageLoader;
    private CategoryListAdpater categoryListAdpater;
    /**
     * Registered in initBroadcastReceiver and unregistered in destoryBroadcastReceiver during
     * onDestroy.
     */
    UpdateAppStatusReciever updateAppStatusReciever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration happens before the possible early finish() below, and onDestroy still runs
        // after finish(), so the receiver is unregistered in that case too.
        initBroadcastReceiver();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("categoryAllDatInfoClass")) {
                String result = bundle.getString("categoryAllDatInfoClass");
                Log.e(TAG, "categoryAllDatInfoClass result:" + result);
                Gson gson = new Gson();
                categoryAllDatInfoClass = gson.fromJson(result, CategoryAllDatInfoClass.class);
            }
        }
        // With no extra, or JSON that yields no object, the activity closes at once, and the
        // return skips all view and ad setup.
        if (categoryAllDatInfoClass == null) {
            finish();
            return;
        }


        if (getSupportActionBar() != null) {
            // Underscores become spaces before AppUtils.toTitleCase is applied, so a name like
            // "sea_animals" is passed to it as "sea animals".
            getSupportActionBar().setTitle(AppUtils.toTitleCase(categoryAllDatInfoClass.name.replaceAll("_", " ")));
            getSupportActionBar().setElevation(0);
        }
        initImageLoader();
        imageLoader = com.pelvavex.photosuit.util.AppUtils.initImageLoader(getActivity());
        lstlist = (RecyclerView) findViewById(R.id.lstlist);
        lstlist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter also gets the main category's name, together with the image loader and the
        // click listener.
        categoryListAdpater = new CategoryListAdpater(getActivity(),categoryAllDatInfoClass.name,imageLoader, mItemClickListener);
        lstlist.setAdapter(categoryListAdpater);
        // Both branches build the list, because the data is already in the intent. The offline
        // branch only adds the connection alert.
        if (com.pelvavex.photosuit.util.AppUtils.isNetworkAvailable(getActivity())) {
            getCategoryData();
        } else {
            getCategoryData();
            try {
                alert.showAlert(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
            }
        }

        if (AppUtils.isNetworkAvailable(getActivity())) {
            AdManager.initAds(getActivity());
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initBroadcastReceiver() {
        try {
            updateAppStatusReciever = new UpdateAppStatusReciever();
            IntentFilter updateAppFilter = new IntentFilter();
            // The action is the package name plus ".UPDATE_ACTION". onReceive checks the same
            // string, and LocalBroadcastManager delivers only broadcasts sent inside this app.
            updateAppFilter.addAction(getActivity().getPackageName() + ".UPDATE_ACTION");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateAppStatusReciever, updateAppFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void destoryBroadcastReceiver() {
        try {
            if (updateAppStatusReciever != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateAppStatusReciever);
            }
        } catch (Exception ex) {
        }
    }

    View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Unlike the listener in AllCategoryListActivity, no try/catch surrounds this cast, so
            // a tag of another type throws out of onClick.
            final CategoryInfoClass categoryInfoClass = (CategoryInfoClass) view.getTag();
            if (categoryInfoClass != null) {
                clearAdView(true);
                Gson gson = new Gson();
                Type type = new TypeToken<CategoryInfoClass>() {
                }.getType();
                String result = gson.toJson(categoryInfoClass, type);
                Log.e(TAG, "categoryInfoClass:" + result);
                final Intent intent = new Intent(getActivity(), DashboardActivity.class);
                intent.putExtra("categoryInfoClass", result);
                // DashboardActivity gets both the selected sub-entry as JSON and the parent
                // category's raw name.
                intent.putExtra("main_category_name", categoryAllDatInfoClass.name);
                // Online, the launch waits for the ad-dismissed callback and uses code 444.
                // Offline, it starts at once with 333, the code that onActivityResult uses to
                // reload the banner.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivityForResult(intent, 444);
                        }
                    });
                } else {
                    startActivityForResult(intent, 333);
                }
            }

        }
    };

    @Override
    public void onDestroy() {
        try {
            clearAdView(true);
            destoryBroadcastReceiver();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 333) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Builds the list only from the data received in the intent; no request is made, so it runs
     * offline too.
     */
    public void getCategoryData() {
        // The entries are changed in place: type and category are written onto the same objects
        // that the intent JSON produced. For example, "2-sea_animals" splits into ["2",
        // "sea_animals"], giving type "Medium" and a category built from "sea animals". A level
        // other than 1, 2 or 3, such as "4-x", falls back to "Easy". Names without "-", with two
        // or more "-" ("a-b-c" gives three parts), or ending in "-" ("1-" splits to just ["1"])
        // are dropped.
        if (categoryAllDatInfoClass.sub_dir != null && categoryAllDatInfoClass.sub_dir.categoryInfoClasses != null && !categoryAllDatInfoClass.sub_dir.categoryInfoClasses.isEmpty()) {
            for (int i = 0; i < categoryAllDatInfoClass.sub_dir.categoryInfoClasses.size(); i++) {
                if (categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).name != null && categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).name.length() != 0) {
                    if (categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).name.contains("-")) {
                        String[] sArray = categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).name.split("-");
                        if (sArray.length == 2) {
                            if (sArray[0].equalsIgnoreCase("1")) {
                                categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).type = "Easy";
                            } else if (sArray[0].equalsIgnoreCase("2")) {
                                categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).type = "Medium";
                            } else if (sArray[0].equalsIgnoreCase("3")) {
                                categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).type = "Hard";
                            } else {
                                categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).type = "Easy";
                            }
                            categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i).category = AppUtils.toTitleCase(sArray[1].replaceAll("_", " "));
                            dataCategory.add(categoryAllDatInfoClass.sub_dir.categoryInfoClasses.get(i));
                        }
                    }
                }
            }
        }
        // Entries are appended to dataCategory, so the adapter receives them only once, from the
        // single call in onCreate.
        if (dataCategory.size() != 0) {
            categoryListAdpater.addAll(dataCategory);
        }
    }


    private class UpdateAppStatusReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getActivity().getPackageName() + ".UPDATE_ACTION")) {
                Bundle bundle = intent.getExtras();
                // The payload sits under the extra key made of the package name plus
                // ".SPLASH_DATA", and an absent or empty value is ignored.
                if (bundle != null && bundle.containsKey(getActivity().getPackageName() + ".SPLASH_DATA")) {
                    String result = bundle.getString(getActivity().getPackageName() + ".SPLASH_DATA");
                    if (result != null && result.length() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<ResponceData>() {
                        }.getType();
                        ResponceData responceData = gson.fromJson(result, type);
                        // statuscode 1 leads to the update check and 3 to the no-service path. Any
                        // other code, or a null parse, does nothing.
                        if (responceData != null && responceData.statuscode == 1) {
                            if (responceData.meta_values != null) {
                                // The update dialog appears only when update_app is 1 or 2 and the
                                // server's current_version_code is higher than the installed
                                // version code. update_app is passed on to showUpdateDialog.
                                if (responceData != null && (responceData.meta_values.update_app == 1 || responceData.meta_values.update_app == 2) && responceData.meta_values.current_version_code > AppUtils.getVersionCode(getActivity())) {
                                    alert.showUpdateDialog(getActivity(), responceData.meta_values.update_app, responceData.meta_values.update_url);
                                }
                            }
                        } else if (responceData != null && responceData.statuscode == 3) {
                            // The no-service state is stored as a true boolean under
                            // PrefKeys.NO_SERVICE before the message is shown.
                            AppUtils.saveBoolean(getActivity(), PrefKeys.NO_SERVICE, true);
                            alert.showMessage(getActivity(), getString(R.string.no_service_available));
                        }
                    }
                }
            }
        }
    }

}
