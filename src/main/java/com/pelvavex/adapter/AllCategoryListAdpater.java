/*
 * Shows top-level categories in a RecyclerView, one row each with a thumbnail, a readable name and
 * a count of sub-entries. addAll replaces the whole list and rebinds every row. Each new holder
 * attaches the shared click listener once, and onBindViewHolder fills the row from the item at
 * that position. It also stores that item as the row's tag, so the listener can recover it from
 * the clicked view.
 */
package com.pelvavex.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.objects.CategoryAllDatInfoClass;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.api.RequestFactory;
import com.pelvavex.photosuit.util.AppUtils;

import java.util.ArrayList;

public class AllCategoryListAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private String TAG = "CategoryListAdpater";
	private ArrayList<CategoryAllDatInfoClass> data = new ArrayList<CategoryAllDatInfoClass>();
	private Activity mContext;
	private ImageLoader imageLoader;
	private View.OnClickListener mItemClickListener;

	public AllCategoryListAdpater(Activity context, ImageLoader imgloder, View.OnClickListener itemClickListener) {
		this.mContext = context;
		this.imageLoader = imgloder;
		this.mItemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_all_category_list, viewGroup, false);
		return new CategoryViewHolder(view);
	}

	public void addAll(ArrayList<CategoryAllDatInfoClass> inCats) {
		data.clear();
		// Copies the elements, so later changes to the caller's list are not seen until addAll is
		// called again.
		data.addAll(inCats);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public CategoryAllDatInfoClass get(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so the same id names a different item after addAll replaces or
		// reorders the data.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
		holder.lay_category_item.setTag(data.get(position));

		// Clears the picture left by a recycled row; without this, a row with no thumbnail, or one
		// still loading, would show the previous item's image.
		holder.img_category.setImageResource(0);
		if (data.get(position).sub_dir.thumb_image != null && data.get(position).sub_dir.thumb_image.length() != 0) {
			// The address is the RequestFactory base prefix, the category name, a slash and the
			// thumbnail file: name "animals" with thumb "a.png" gives prefix + "animals/a.png".
			imageLoader.displayImage(RequestFactory.getBaseUrlSetting(mContext) + data.get(position).name + "/" + data.get(position).sub_dir.thumb_image, holder.img_category);
		}

		// Underscores become spaces before toTitleCase, so "wild_animals" is passed on as "wild
		// animals"; a null or empty name sets blank text so no stale label survives recycling.
		if (data.get(position).name != null && data.get(position).name.length() != 0)
			holder.txt_category_name.setText(AppUtils.toTitleCase(data.get(position).name.replaceAll("_", " ")));
		else
			holder.txt_category_name.setText("");

		// Three sub-entries show as "3 Sketches"; a missing or empty list blanks the text.
		if (data.get(position).sub_dir != null && data.get(position).sub_dir.categoryInfoClasses != null && !data.get(position).sub_dir.categoryInfoClasses.isEmpty())
			holder.txt_category_step.setText(data.get(position).sub_dir.categoryInfoClasses.size() + " Sketches");
		else
			holder.txt_category_step.setText("");
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout lay_category_item;
		private ImageView img_category;
		private TextView txt_category_name;
		private TextView txt_category_step;

		public CategoryViewHolder(View view) {
			super(view);

			lay_category_item = (LinearLayout) view.findViewById(R.id.lay_category_item);
			img_category = (ImageView) view.findViewById(R.id.img_category);
			txt_category_name = (TextView) view.findViewById(R.id.txt_category_name);
			txt_category_step = (TextView) view.findViewById(R.id.txt_category_step);

			if (mItemClickListener != null) {
				lay_category_item.setOnClickListener(mItemClickListener);
			}
		}
	}

}
