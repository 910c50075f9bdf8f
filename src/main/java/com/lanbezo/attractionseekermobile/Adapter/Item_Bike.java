/*
 * Fills a bike list row with an attraction's title, subtitle, distance and type icon. It reuses
 * any convertView it is given and otherwise inflates listview_bike. Its widgets are looked up with
 * findViewById on every call rather than cached in tags. None of the image loaders are used.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Bike implements Item
{
	private Attraction attraction;	
	
	/**
	 * The stored attraction supplies every value the row shows.
	 */
	public Item_Bike(Attraction attraction)
	{
		this.attraction = attraction;
	}
	
	public int getViewType()
	{
		return ListViewMULTIAdapter.RowType.ITEM_BIKE.ordinal();
	}

	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		
		if(convertView == null)
		{
		     convertView = LayoutInflater.from(context).inflate(R.layout.listview_bike, parent, false);
		}
		
		// These look-ups run on each call, for new and reused rows alike.
		TextView title = (TextView)convertView.findViewById(R.id.TextViewTitle);
		TextView subtitle = (TextView)convertView.findViewById(R.id.TextViewSubTitle);
		TextView distance = (TextView)convertView.findViewById(R.id.TextViewDistance);
		ImageView imgtype = (ImageView)convertView.findViewById(R.id.ImageViewType);		
        
        title.setText(attraction.title);
        subtitle.setText(attraction.subtitle);
        // The distance is written as is, with no check for an empty value, unlike the attraction
        // row.
        distance.setText(attraction.distance);
        
        // bindImage returns the drawable resource id for the attraction's type.
        imgtype.setImageResource(attraction.bindImage(context));
		   
        convertView.setBackgroundResource(R.color.ah_white);
		
		return convertView;
	}
}
