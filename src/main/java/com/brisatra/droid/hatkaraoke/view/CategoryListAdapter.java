/*
 * Supplies a list view with category rows taken from the list passed to setCategoryItems.
 * getCount, getItem and getView all read that list through bounds-checked helpers, which return 0
 * or null when no list is set or the position is past the end. getView reuses row views through a
 * tag holder, writes the item's title, and picks one icon by matching idIcon against a range of
 * CategoryInfo constants.
 */
package com.brisatra.droid.hatkaraoke.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.data.CategoryInfo;
import com.brisatra.droid.hatkaraoke.data.CategoryItem;

import java.util.EnumSet;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private List<CategoryItem> mItems = null;
	/**
	 * Every row's icon comes from this single id, not from the item's own id. It is read on each
	 * getView call, so a change only shows on rows drawn afterwards.
	 */
	public String idIcon = "10";

	public CategoryListAdapter(Activity activity) {
		this.mActivity = activity;
		mInflater = LayoutInflater.from(mActivity.getApplication());
	}

	@Override
	public int getCount() {
		return getCategoryItemCount();
	}

	@Override
	public Object getItem(int position) {
		return getCategoryItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryListItem item = null;
		// A null convertView means a new row: inflate it and keep its child views in the tag, so a
		// recycled row skips the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_category_row, null);
			item = new CategoryListItem();
			item.icon = (ImageView) convertView.findViewById(R.id.list_category_icon);
			item.title = (TextView) convertView.findViewById(R.id.list_category_title);
			convertView.setTag(item);
		} else {
			item = (CategoryListItem) convertView.getTag();
		}
		CategoryItem categoryItem = getCategoryItem(position);

		// The item is null only when the position is at or past the count; the recycled view then
		// keeps whatever it showed before.
		if (categoryItem != null) {
			item.icon.setImageResource(getResourceId(idIcon));
			item.title.setText(categoryItem.getTitle());
		}
		return convertView;
	}

	private int getResourceId(String categoryId) {
		// EnumSet.range includes both end constants and everything declared between them. Any
		// constant outside that span is never matched here.
		EnumSet<CategoryInfo> set = EnumSet.range(CategoryInfo.FILM_AND_ANIMATION, CategoryInfo.TRAILERS);
		for (CategoryInfo category : set) {
			if (category.getId().equals(categoryId)) {
				return category.getResId();
			}
		}
		// An unknown id, or a null one, falls through to the OTHER icon.
		return CategoryInfo.OTHER.getResId();
	}

	public void setCategoryItems(List<CategoryItem> items) {
		this.mItems = items;
	}

	public int getCategoryItemCount() {
		int count = 0;
		if (mItems != null) {
			count = mItems.size();
		}
		return count;
	}

	public CategoryItem getCategoryItem(int position) {
		CategoryItem item = null;
		int count = getCategoryItemCount();
		// Only the upper bound is checked; a negative position still reaches mItems.get.
		if (count > position) {
			item = mItems.get(position);
		}
		return item;
	}

	/**
	 * Returns null when the position has no item.
	 */
	public String getCategoryId(int position) {
		CategoryItem item = getCategoryItem(position);
		String categoryId = null;
		if (item != null) {
			categoryId = item.getId();
		}

		return categoryId;
	}

	private class CategoryListItem {
		TextView title;
		ImageView icon;
	}
}
