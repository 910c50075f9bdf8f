/*
 * Draws a navigation list row holding a single title, using R.layout.listview_nav_button. On first
 * inflate the title view is cached as a keyed tag on the row, so a recycled row reads it back
 * instead of searching the view tree.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Nav_Button implements Item{
	private String title;

	public Item_Nav_Button(String title){
		this.title = title;
	}

	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_NAV_BUTTON.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		TextView txtViewTitle;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_nav_button, parent, false);

			txtViewTitle = (TextView) view.findViewById(R.id.item_name);
			view.setTag(R.id.item_name, txtViewTitle);
			} else {
				view = convertView;
				// convertView must have been inflated by this class; otherwise getTag returns null
				// here and setText below fails.
				txtViewTitle = (TextView) convertView.getTag(R.id.item_name);
			}

			txtViewTitle.setText(title);
			view.setBackgroundResource(R.color.ah_white);
		
		return view;
	}

}
