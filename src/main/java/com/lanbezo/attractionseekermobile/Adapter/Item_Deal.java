/*
 * Renders a deal row made of a thumbnail, the alert name and a subtitle. Widgets are cached on the
 * row under their ids as in the other rows. Each text view's plain tag also holds its layout
 * colours, which are restored before any per-deal colour is applied. The row background marks
 * priority deals.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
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

public class Item_Deal implements Item
{
	/**
	 * Supplies the deal's image URL, alertName, subtitle, colorText and hasPriority values.
	 */
	private Attraction thisAttraction;
	
	public Item_Deal(Attraction attraction)
	{
		thisAttraction = attraction;
	
	}

	public int getViewType()
	{
		return ListViewMULTIAdapter.RowType.ITEM_DEAL.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		ImageView imgThumb;
		TextView txtViewTitle;
		TextView txtViewSubTitle;
		
		if(convertView == null){
		     convertView = LayoutInflater.from(context).inflate(R.layout.listview_deal, parent, false);
		     
		     imgThumb = (ImageView) convertView.findViewById(R.id.item_thumb);
		     convertView.setTag(R.id.item_thumb, imgThumb);
		     
		     // The title uses the item_title id, not item_header, so its tag key differs from the
		     // other row types.
		     txtViewTitle = (TextView) convertView.findViewById(R.id.item_title);
		     convertView.setTag(R.id.item_title, txtViewTitle);
		     // The single-argument tag keeps the layout's ColorStateList. Storing anything else in
		     // this tag would break the colour reset below.
		     txtViewTitle.setTag(txtViewTitle.getTextColors());
		     
		     txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
		     convertView.setTag(R.id.item_subtitle, txtViewSubTitle);
		     txtViewSubTitle.setTag(txtViewSubTitle.getTextColors());
		     	     
		}
		else
		{
			imgThumb = (ImageView) convertView.getTag(R.id.item_thumb);
			txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
			txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);			
		}
		
		// Uses the square loader, like the attraction and city rows.
		loadSquareImage.DisplayImage(thisAttraction.imageSquareURL, imgThumb);
		
		// The heading shows alertName, not title.
		txtViewTitle.setText(thisAttraction.alertName);
		txtViewSubTitle.setText(thisAttraction.subtitle);
		
		// The layout's colours first, kept on each text at inflate, as a recycled row may still
		// show another deal's colour.
		txtViewTitle.setTextColor((ColorStateList) txtViewTitle.getTag());
		txtViewSubTitle.setTextColor((ColorStateList) txtViewSubTitle.getTag());
		if(!thisAttraction.colorText.equalsIgnoreCase(""))
		{
			// colorText is stored without the '#', for example "FF0000" becomes "#FF0000". A
			// malformed value makes parseColor throw IllegalArgumentException, and then the
			// layout's colours stay.
			try {
				txtViewTitle.setTextColor(Color.parseColor("#" + thisAttraction.colorText));
				txtViewSubTitle.setTextColor(Color.parseColor("#" + thisAttraction.colorText));
			} catch (IllegalArgumentException e) {
			}
		}
		
		// Priority deals get a fixed ARGB colour; the others are reset to white, so a reused row
		// does not keep the highlight.
		if(thisAttraction.hasPriority.equalsIgnoreCase("True"))
			convertView.setBackgroundColor(0x80FBD2A5);
		else
			convertView.setBackgroundResource(R.color.ah_white);
		

		
		return convertView;
	}
}
