/*
 * Supplies a spacer row that carries no data and always returns the listview_blank layout.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Blank implements Item
{
	public int getViewType()
	{
		return ListViewMULTIAdapter.RowType.ITEM_BLANK.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		// A reused view is returned untouched, because nothing in this row varies from one
		// position to another.
		View view = convertView;
		
		if (view == null)
		{
			// A new row is inflated only when there is no view to reuse.
			view = inflater.inflate(R.layout.listview_blank, null);

		}
		
		return view;
	}
}
