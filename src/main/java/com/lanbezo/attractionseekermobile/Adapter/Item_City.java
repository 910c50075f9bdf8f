/*
 * Renders a city row showing the attraction's square thumbnail, title and subtitle. On first use
 * it inflates listview_city and tags each widget onto the row under its own id. On reuse it reads
 * those tags back. Every call then fills all three widgets and resets the background, so a reused
 * row shows none of its old city's values.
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

public class Item_City implements Item
{
	/**
	 * Holds the city's image URL, title and subtitle.
	 */
	private Attraction attraction;	
	
	public Item_City(Attraction attraction)
	{
		this.attraction = attraction;
	}
	
	public int getViewType()
	{
		return ListViewMULTIAdapter.RowType.ITEM_CITY.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		ImageView imgThumb;
		TextView txtViewTitle;
		TextView txtViewSubTitle;
		
		if(convertView == null){
		     convertView = LayoutInflater.from(context).inflate(R.layout.listview_city, parent, false);
		     
		     // Tag keys are the widgets' own ids, matching the reads in the reuse branch below.
		     imgThumb = (ImageView) convertView.findViewById(R.id.item_thumb);
		     convertView.setTag(R.id.item_thumb, imgThumb);
		     
		     txtViewTitle = (TextView) convertView.findViewById(R.id.item_header);
		     convertView.setTag(R.id.item_header, txtViewTitle);
		     
		     txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
		     convertView.setTag(R.id.item_subtitle, txtViewSubTitle);	     
		}
		else
		{
			// Relies on the row having been built by the branch above, which stored all three
			// tags.
			imgThumb = (ImageView) convertView.getTag(R.id.item_thumb);
			txtViewTitle = (TextView) convertView.getTag(R.id.item_header);
			txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
		}
		
		// The square loader receives the URL together with the target thumbnail view.
		loadSquareImage.DisplayImage(this.attraction.imageSquareURL, imgThumb);
		txtViewTitle.setText(this.attraction.title);
		txtViewSubTitle.setText(this.attraction.subtitle);
			
		
		convertView.setBackgroundResource(R.color.ah_white);
				
		return convertView;
	}
}
