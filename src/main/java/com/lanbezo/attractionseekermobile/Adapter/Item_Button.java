/*
 * Renders a fixed button row made of an icon and a label. Both are given to the constructor and
 * never change afterwards. A reused view is refilled, so the same layout can serve buttons with
 * different labels.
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

public class Item_Button implements Item
{
	/**
	 * A drawable resource id, passed straight to setImageResource.
	 */
	private final int item_icon;
	private final String item_name;

	/**
	 * The name is stored as given and becomes the row's label.
	 */
	public Item_Button(int icon, String name)
	{
		item_icon = icon;
		item_name = name;
	}
	
	public int getViewType()
	{
		return ListViewMULTIAdapter.RowType.ITEM_BUTTON.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		View view = convertView;

		if (view == null)
		{
			view = inflater.inflate(R.layout.listview_button, null);
		}

		// Looked up on each call, so a reused row always gets this button's label and icon.
		TextView name = (TextView) view.findViewById(R.id.item_name);
		
		ImageView imgIcon = (ImageView) view.findViewById(R.id.item_icon);
		
		name.setText(item_name);
		imgIcon.setImageResource(item_icon);
		
		return view;
	}
}
