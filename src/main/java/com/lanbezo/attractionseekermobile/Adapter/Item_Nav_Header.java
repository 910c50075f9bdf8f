/*
 * Draws a navigation header row with a title and an icon, using R.layout.listview_nav_title. A
 * fresh row caches its text and image views as keyed tags, and a recycled row fetches them from
 * those tags. Each bind then sets the stored title, the icon and a white background.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Nav_Header implements Item{
	private String title;
	/**
	 * Drawable resource id, handed to setImageResource in getView.
	 */
	private int icon;
	
	public Item_Nav_Header(String title, int icon){
		this.title = title;
		this.icon = icon;
	}

	@Override
	public int getViewType() {
		// Reports ITEM_NAV_TITLE, the constant that goes with the listview_nav_title layout
		// inflated below.
		return ListViewMULTIAdapter.RowType.ITEM_NAV_TITLE.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		TextView txtViewTitle;
		ImageView imgViewIcon;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_nav_title, parent, false);

			txtViewTitle = (TextView) view.findViewById(R.id.item_title);
			view.setTag(R.id.item_title, txtViewTitle);
			
			imgViewIcon = (ImageView) view.findViewById(R.id.item_icon);
			view.setTag(R.id.item_icon, imgViewIcon);
			} else {
				view = convertView;
				txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
				// These tags exist only if convertView came from this class; otherwise both views
				// are null.
				imgViewIcon = (ImageView) convertView.getTag(R.id.item_icon);
			}

			txtViewTitle.setText(title);
			imgViewIcon.setImageResource(icon);
			view.setBackgroundResource(R.color.ah_white);
		
		return view;
	}

}
