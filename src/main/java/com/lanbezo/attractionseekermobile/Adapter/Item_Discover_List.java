/*
 * Builds a list-entry row showing a title, a subtitle and a background image from an Attraction.
 * Tapping the row opens ListActivity with that Attraction as the "data" extra.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.ListActivity;
import com.lanbezo.attractionseekermobile.R;

public class Item_Discover_List implements Item {
	
	private Context  thisContext;
	private Attraction thisAttraction;
	
	public Item_Discover_List(Attraction returnObject) {
		
		thisAttraction = returnObject;
	}
	
	@Override
	public int getViewType() {
		// The ordinal of this row's RowType entry is the number reported as this row's view type.
		return ListViewMULTIAdapter.RowType.ITEM_DISCOVER_LIST.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
		
		thisContext = context;
		
		TextView txtTitle;
		TextView txtSubTitle;
		ImageView imgBackground;
		
		// A fresh row is inflated, and each child is kept as a tag keyed by its id. A recycled row
		// gives them back from those tags without another findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_discover_list, parent, false);

			txtTitle = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(R.id.item_title, txtTitle);
			
			txtSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
			convertView.setTag(R.id.item_subtitle, txtSubTitle);
			
			imgBackground = (ImageView) convertView.findViewById(R.id.item_background);
			convertView.setTag(R.id.item_background, imgBackground);
			
		} else {
		
			txtTitle = (TextView) convertView.getTag(R.id.item_title);
			
			txtSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
			
			imgBackground = (ImageView) convertView.getTag(R.id.item_background);
		}
		
		txtTitle.setText(thisAttraction.title);
		txtSubTitle.setText(thisAttraction.subtitle);

        // The background is loaded from imageDiscoverURL through the discover image loader passed
        // in by the adapter.
        loadDiscover.DisplayImage(thisAttraction.imageDiscoverURL, imgBackground);
        
		// The listener is set again on every bind, so a recycled row always opens the attraction
		// bound to it last.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	    		  
				Intent i = new Intent(thisContext, ListActivity.class);
				i.putExtra("data", thisAttraction);
				thisContext.startActivity(i);
				
			}
		});
		
		// The white background is reapplied on every bind, whether the row is new or recycled.
		convertView.setBackgroundResource(R.color.ah_white);

		return convertView;
	}
}
