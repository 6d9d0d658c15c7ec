package com.pelvavex.howtodraw;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.objects.CategoryInfoClass;
import com.google.gson.Gson;
import com.pelvavex.adapter.MyAdapter;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AdManager;
import com.pelvavex.photosuit.util.AppUtils;

/**
 * Pages through the step pictures of one drawing, received as JSON under "categoryInfoClass",
 * with its parent category's name under "main_category_name". The activity finishes at once
 * when the drawing is missing or has no steps.
 */
public class DashboardActivity extends LocalBaseActivity {
    private CategoryInfoClass categoryInfoClass;
    private String mainCategoryName;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            categoryInfoClass = new Gson().fromJson(bundle.getString("categoryInfoClass"), CategoryInfoClass.class);
            mainCategoryName = bundle.getString("main_category_name");
        }
        if (categoryInfoClass == null || categoryInfoClass.steps == null || categoryInfoClass.steps.images == null) {
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryInfoClass.category);
            getSupportActionBar().setElevation(0);
        }
        initImageLoader();
        imageLoader = AppUtils.initImageLoader(getActivity());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MyAdapter(this, mainCategoryName, categoryInfoClass.name, imageLoader, categoryInfoClass.steps.images));

        if (AppUtils.isNetworkAvailable(getActivity())) {
            AdManager.initAds(getActivity());
            startLoadAdd(R.id.adLayout);
        }
    }

    @Override
    public void onDestroy() {
        try {
            clearAdView(true);
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
