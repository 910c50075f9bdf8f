/*
 * Shows a single placeholder row holding the message given to the constructor, in
 * R.layout.listview_nodata. Its text view is cached as a keyed tag on first inflate and read back
 * when a row is recycled. Each bind sets the text and a white background.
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

public class Item_No_Data implements Item{
	private String nodata;
	
	/**
	 * The message is stored as given and set on the row's text view at every bind.
	 */
	public Item_No_Data(String nodata){
		this.nodata = nodata;
	}

	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_NO_DATA.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		TextView textView_nodata;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_nodata, parent, false);

			textView_nodata = (TextView) view.findViewById(R.id.item_nodata);
			view.setTag(R.id.item_nodata, textView_nodata);
			} else {
				view = convertView;
				// convertView must come from this class; otherwise the tag is null and setText
				// fails.
				textView_nodata = (TextView) convertView.getTag(R.id.item_nodata);
			}

			textView_nodata.setText(nodata);
			view.setBackgroundResource(R.color.ah_white);
		
		return view;
	}

}
