/*
 * Renders one row containing only the attraction's description text. It reuses any convertView it
 * receives and otherwise inflates listview_description, then sets the text on every call.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Description implements Item
{
	/**
	 * Only its description is read.
	 */
	private Attraction thisAttraction;
	
	public Item_Description(Attraction attraction)
	{
		thisAttraction = attraction;
	}

	public int getViewType()
	{
		return ListViewMULTIAdapter.RowType.ITEM_DESCRIPTION.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		View view = convertView;

		if (view == null)
		{
			view = inflater.inflate(R.layout.listview_description, null);
		}

		// Looked up on each call; no tag cache is kept for this single widget.
		TextView tvDescription = (TextView) view.findViewById(R.id.item_description);
		// Set unconditionally, so a reused row never keeps its previous description.
		tvDescription.setText(thisAttraction.description);
		
		return view;
	}
}
