/*
 * Serves a fixed list of image file names to a ViewPager, one page per name. instantiateItem
 * inflates a page, starts loading the image, adds the page to the container and returns the page
 * view itself as the key. isViewFromObject and destroyItem both rely on that key being the page
 * view. The image address joins the base prefix with the two category names and the file name.
 */
package com.pelvavex.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.collageviews.TouchCallback;
import com.android.collageviews.TouchListenerWrapper;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.api.RequestFactory;

import java.util.ArrayList;

public class MyAdapter extends PagerAdapter {
	private String TAG = "MyAdapter";
	private Activity mContext;
	private ArrayList<String> data = new ArrayList<String>();
	private ImageLoader imageLoader;
	private String main_category_name;
	private String category_name;

	/**
	 * Its callback is empty, yet a TouchListenerWrapper around it is attached to every page image.
	 */
	TouchCallback myTouchListener = new TouchCallback() {

		@Override
		public void callback(View v, MotionEvent event) {
		}
	};

	public MyAdapter(Activity context,String main_category_name,String category_name, ImageLoader imgloder,ArrayList<String> inCats) {
		this.mContext = context;
		this.imageLoader = imgloder;
		this.main_category_name=main_category_name;
		this.category_name=category_name;
		// The caller's elements are copied once here; nothing calls notifyDataSetChanged, so the
		// page count stays fixed for this adapter's life.
		data.clear();
		data.addAll(inCats);
	}

	@Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison is enough because the object returned by instantiateItem is the page
        // view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup pageView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_category_images, container, false);
		ImageView img_category = (ImageView)pageView.findViewById(R.id.img_category);
		img_category.setOnTouchListener(new TouchListenerWrapper(myTouchListener));
		 
		img_category.setImageResource(0);
		if (data.get(position) != null && data.get(position).length() != 0){
			// Names "animals", "cat" and file "1.png" give prefix + "animals/cat/1.png"; a null or
			// empty file name leaves the page blank.
			imageLoader.displayImage(RequestFactory.getBaseUrlSetting(mContext) + main_category_name + "/" + category_name + "/" + data.get(position), img_category);
		}
		  
		container.addView(pageView);
		return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

}
