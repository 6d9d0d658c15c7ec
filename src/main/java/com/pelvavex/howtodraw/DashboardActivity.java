package com.pelvavex.howtodraw;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.android.objects.CategoryInfoClass;
import com.google.gson.Gson;
import com.pelvavex.adapter.MyAdapter;
import com.pelvavex.photosuit.LocalBaseActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.util.AppUtils;

import java.util.ArrayList;

/**
 * Pages through the step pictures of one drawing ("categoryInfoClass", JSON) of the category
 * "main_category_name", as CategoryListActivity sends them.
 */
public class DashboardActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_steps);
        CategoryInfoClass categoryInfoClass = new Gson().fromJson(getIntent().getStringExtra("categoryInfoClass"), CategoryInfoClass.class);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A drawing listed without steps or step pictures opens with no pages.
        ArrayList<String> images = categoryInfoClass.steps == null || categoryInfoClass.steps.images == null
                ? new ArrayList<String>() : categoryInfoClass.steps.images;
        pager.setAdapter(new MyAdapter(this, getIntent().getStringExtra("main_category_name"), categoryInfoClass.name, AppUtils.initImageLoader(this), images));
    }
}
