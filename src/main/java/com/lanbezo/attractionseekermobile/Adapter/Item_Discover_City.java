/*
 * Builds a city row showing a title, a subtitle and a background image from an Attraction. Tapping
 * the row stores the entry's location and id in preferences with gpsstatus set to "DMA", then
 * opens CityGuideActivity.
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
import com.lanbezo.attractionseekermobile.CityGuideActivity;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.MainFunctions;
import com.lanbezo.attractionseekermobile.R;

public class Item_Discover_City implements Item {
	
	private Context  thisContext;
	private Attraction thisAttraction;
	
	public Item_Discover_City(Attraction returnObject) {
		
		thisAttraction = returnObject;
	}
	
	@Override
	public int getViewType() {
		// The ordinal of this row's RowType entry is the number reported as this row's view type.
		return ListViewMULTIAdapter.RowType.ITEM_DISCOVER_CITY.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
		
		thisContext = context;
		
		// These are local here, unlike the attraction row's fields, because no later method needs
		// the views.
		TextView txtTitle;
		TextView txtSubTitle;
		ImageView imgBackground;
		
		// A fresh row is inflated, and each child is kept as a tag keyed by its id. A recycled row
		// gives them back from those tags.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_discover_city, parent, false);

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

        // The background is loaded from imageDiscoverURL with the same loader the attraction row
        // uses.
        loadDiscover.DisplayImage(thisAttraction.imageDiscoverURL, imgBackground);
        
        convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{   
				// All four preferences are written before startActivity, so they are already
				// stored when CityGuideActivity is launched.
				MainFunctions.putPref("gpsstatus", "DMA", thisContext);
	    		MainFunctions.putPref("dmalat", thisAttraction.aLatitude, thisContext);
	    		MainFunctions.putPref("dmalon", thisAttraction.aLongitude, thisContext);
	    		MainFunctions.putPref("dmaid", thisAttraction.dmaID, thisContext);
				  
				Intent i = new Intent(thisContext, CityGuideActivity.class);
				
				// The activity is started from the clicked view's context, while the Intent is
				// built with the context saved in getView.
				v.getContext().startActivity(i);
		}
		});
		
		// The white background is reapplied on every bind.
		convertView.setBackgroundResource(R.color.ah_white);

		return convertView;
	}
}
