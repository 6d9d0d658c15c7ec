/*
 * Shows the items of one category in a RecyclerView, each row with a thumbnail, a title, a step
 * count and a difficulty label with a matching badge. addAll swaps in a new list and rebinds
 * everything. Holders attach the shared click listener once at creation. onBindViewHolder fills
 * every view on each bind, with explicit blank or default values, and tags the row with its item
 * so the listener can read which one was clicked. Thumbnail addresses combine the base prefix, the
 * category name given at construction, and each item's own name.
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

import com.android.objects.CategoryInfoClass;
import com.pelvavex.photosuit.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvavex.photosuit.api.RequestFactory;

import java.util.ArrayList;

public class CategoryListAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private String TAG = "CategoryListAdpater";
	private ArrayList<CategoryInfoClass> data = new ArrayList<CategoryInfoClass>();
	private Activity mContext;
	private ImageLoader imageLoader;
	private View.OnClickListener mItemClickListener;
	/**
	 * Fixed at construction and used as the first path segment of every thumbnail address, so one
	 * adapter instance shows items under a single category.
	 */
	private String category_name = "";

	public CategoryListAdpater(Activity context, String category_name, ImageLoader imgloder, View.OnClickListener itemClickListener) {
		this.mContext = context;
		this.category_name = category_name;
		this.imageLoader = imgloder;
		this.mItemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_list, viewGroup, false);
		return new CategoryViewHolder(view);
	}

	public void addAll(ArrayList<CategoryInfoClass> inCats) {
		// Clearing first makes this a full replacement, not an append; notifyDataSetChanged then
		// redraws every row.
		data.clear();
		data.addAll(inCats);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public CategoryInfoClass get(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id refers to a different item once addAll changes the data.
		return position;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
		holder.lay_category_item.setTag(data.get(position));

		// Removes a recycled row's old picture before the asynchronous load starts, and keeps the
		// view empty when the item has no thumbnail.
		holder.img_category.setImageResource(0);
		if (data.get(position).steps != null && data.get(position).steps.thumb_image != null && data.get(position).steps.thumb_image.length() != 0) {
			// With category "animals", item "cat" and thumb "t.png", the address is prefix +
			// "animals/cat/t.png".
			imageLoader.displayImage(RequestFactory.getBaseUrlSetting(mContext) + category_name + "/" + data.get(position).name + "/" + data.get(position).steps.thumb_image, holder.img_category);
		}

		if (data.get(position).category != null && data.get(position).category.length() != 0)
			holder.txt_category_name.setText(data.get(position).category);
		else
			holder.txt_category_name.setText("");

		// Five images show as "5 Steps"; a null steps or an empty images list leaves the text
		// blank.
		if (data.get(position).steps != null && data.get(position).steps.images != null && !data.get(position).steps.images.isEmpty())
			holder.txt_category_step.setText(data.get(position).steps.images.size() + " Steps");
		else
			holder.txt_category_step.setText("");

		// The type text is shown as given, and matching ignores case, so "medium" picks
		// btn_normal; "Easy" and any unknown value pick btn_easy, and "Hard" picks btn_hard.
		if (data.get(position).type != null && data.get(position).type.length() != 0) {
			holder.txt_category_level.setText(data.get(position).type);

			if (data.get(position).type.equalsIgnoreCase("Easy"))
				holder.img_category_level.setImageResource(R.drawable.btn_easy);
			else if (data.get(position).type.equalsIgnoreCase("Medium"))
				holder.img_category_level.setImageResource(R.drawable.btn_normal);
			else if (data.get(position).type.equalsIgnoreCase("Hard"))
				holder.img_category_level.setImageResource(R.drawable.btn_hard);
			else
				holder.img_category_level.setImageResource(R.drawable.btn_easy);
		} else {
			// Both views are reset here as well, because a recycled holder would otherwise keep
			// the previous item's level and badge.
			holder.txt_category_level.setText("");
			holder.img_category_level.setImageResource(R.drawable.btn_easy);
		}
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout lay_category_item;
		private ImageView img_category;
		private TextView txt_category_name;
		private TextView txt_category_step;
		private ImageView img_category_level;
		private TextView txt_category_level;

		public CategoryViewHolder(View view) {
			super(view);

			lay_category_item = (LinearLayout) view.findViewById(R.id.lay_category_item);
			img_category = (ImageView) view.findViewById(R.id.img_category);
			txt_category_name = (TextView) view.findViewById(R.id.txt_category_name);
			txt_category_step = (TextView) view.findViewById(R.id.txt_category_step);
			img_category_level = (ImageView) view.findViewById(R.id.img_category_level);
			txt_category_level = (TextView) view.findViewById(R.id.txt_category_level);

			// Set once per holder rather than on every bind; with a null listener the rows get no
			// click handler from this code.
			if (mItemClickListener != null) {
				lay_category_item.setOnClickListener(mItemClickListener);
			}
		}
	}

}
