/*
 * Renders an Attraction as a detailed list row. On first use it inflates listview_attraction and
 * stores each child widget on the row with setTag, keyed by that widget's own id. On reuse it
 * reads those tags back instead of searching the hierarchy again. It then fills every widget from
 * the Attraction's string fields, treating a flag as set only when it equals "True" ignoring case.
 * Of the three image loaders passed in, only the square one is used.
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

public class Item_Attraction implements Item
{
	/**
	 * Source of every value shown in the row. Its flag fields are strings, not booleans.
	 */
	private Attraction attraction;	
	/**
	 * Chosen by whoever builds the item: true draws the type icon, false hides it.
	 */
	private boolean showTypeIcon;
	
	
	public Item_Attraction(Attraction attraction, boolean showTypeIcon)
	{
		this.attraction = attraction;
		this.showTypeIcon = showTypeIcon;
	}
	
	public int getViewType()
	{
		// Returns the enum's ordinal, so reordering the RowType constants changes this number.
		return ListViewMULTIAdapter.RowType.ITEM_ATTRACTION.ordinal();
	}

	
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage)
	{
		ImageView imgThumb;
		ImageView imgCheckin;
		ImageView imgFavorite;
		ImageView imgWishList;
		TextView txtViewTitle;
		TextView txtViewSubTitle;
		ImageView imgType;
		TextView txtType;		
		ImageView imgCategory;
		TextView txtViewCategory;
		TextView txtDistance;
		TextView txtPrice;
		TextView txtTickets;
		
		// A null convertView means there is no old row to reuse. The parent is passed with
		// attachToRoot false so its layout params apply, while the row is left for the list to
		// attach.
		if(convertView == null){
		     convertView = LayoutInflater.from(context).inflate(R.layout.listview_attraction, parent, false);
		     
		     imgThumb = (ImageView) convertView.findViewById(R.id.item_thumb);
		     // Each widget is tagged under its own resource id, which keeps the keys unique on the
		     // row, so the reuse branch can fetch them without findViewById.
		     convertView.setTag(R.id.item_thumb, imgThumb);
		     
		     imgCheckin = (ImageView) convertView.findViewById(R.id.item_check_in);
		     convertView.setTag(R.id.item_check_in, imgCheckin);
		     
		     
		     imgFavorite = (ImageView) convertView.findViewById(R.id.item_favorite);
		     convertView.setTag(R.id.item_favorite, imgFavorite);
		     
		     imgWishList = (ImageView) convertView.findViewById(R.id.item_wish_list);
		     convertView.setTag(R.id.item_wish_list, imgWishList);
		     
		     txtViewTitle = (TextView) convertView.findViewById(R.id.item_header);
		     convertView.setTag(R.id.item_header, txtViewTitle);
		     
		     txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
		     convertView.setTag(R.id.item_subtitle, txtViewSubTitle);
		     
		     imgType = (ImageView) convertView.findViewById(R.id.item_img_type);
		     convertView.setTag(R.id.item_img_type, imgType);
		     
		     txtType = (TextView) convertView.findViewById(R.id.item_type);
		     convertView.setTag(R.id.item_type, txtType);
		     
		     
		    
		     imgCategory = (ImageView) convertView.findViewById(R.id.item_img_category);
		     convertView.setTag(R.id.item_img_category, imgCategory);
		     
		     txtViewCategory = (TextView) convertView.findViewById(R.id.item_category);
		     convertView.setTag(R.id.item_category, txtViewCategory);
		     
		     
		     txtDistance = (TextView) convertView.findViewById(R.id.item_distance);
		     convertView.setTag(R.id.item_distance, txtDistance);
		     
		     txtPrice = (TextView) convertView.findViewById(R.id.item_price);
		     convertView.setTag(R.id.item_price, txtPrice);
		     
		     txtTickets = (TextView) convertView.findViewById(R.id.item_tickets);
		     convertView.setTag(R.id.item_tickets, txtTickets);
		     
		     
		}
		else
		{
			// This branch assumes the row was built by the branch above. A key that was never set
			// would come back as null here.
			imgThumb = (ImageView) convertView.getTag(R.id.item_thumb);
			imgCheckin = (ImageView) convertView.getTag(R.id.item_check_in);
			imgFavorite = (ImageView) convertView.getTag(R.id.item_favorite);
			imgWishList = (ImageView) convertView.getTag(R.id.item_wish_list);
			txtViewTitle = (TextView) convertView.getTag(R.id.item_header);
			txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
			
			imgCategory = (ImageView) convertView.getTag(R.id.item_img_category);
			txtViewCategory = (TextView) convertView.getTag(R.id.item_category);
			imgType = (ImageView) convertView.getTag(R.id.item_img_type);
			txtType = (TextView) convertView.getTag(R.id.item_type);
			txtDistance = (TextView) convertView.getTag(R.id.item_distance);
			txtPrice = (TextView) convertView.getTag(R.id.item_price);
			
			txtTickets = (TextView) convertView.getTag(R.id.item_tickets);
			
		}
		
		// Only the URL and the target view are handed over; the loader decides how the image
		// reaches imgThumb.
		loadSquareImage.DisplayImage(this.attraction.imageSquareURL, imgThumb);
		
		// Check-in takes precedence: when checkedIn and isWishList are both "True", only the
		// check-in mark shows. Each branch sets both icons, so a reused row keeps neither icon
		// from its previous attraction.
		if(this.attraction.checkedIn.equalsIgnoreCase("True"))
		{
			imgCheckin.setVisibility(View.VISIBLE);
			imgWishList.setVisibility(View.INVISIBLE);
		}  
		else {
			
			if(this.attraction.isWishList.equalsIgnoreCase("True"))
			{
				imgWishList.setVisibility(View.VISIBLE);
				imgCheckin.setVisibility(View.INVISIBLE);
			}  
			else 
			{
				imgWishList.setVisibility(View.INVISIBLE);
				imgCheckin.setVisibility(View.INVISIBLE);
			}

			
		}
		
		
		
		// GONE here removes the favourite icon from the layout, while the other icons use
		// INVISIBLE and keep their space.
		if(this.attraction.isFavorite.equalsIgnoreCase("True"))
		{
			imgFavorite.setVisibility(View.VISIBLE);
		}
		else
		{
			imgFavorite.setVisibility(View.GONE);
		}
		
		txtViewTitle.setText(this.attraction.title);
		txtViewSubTitle.setText(this.attraction.subtitle);
		
		
		// bindCategoryImage supplies a drawable resource id from the attraction's data and the
		// context.
		imgCategory.setImageResource(this.attraction.bindCategoryImage(context));
		
		txtViewCategory.setText(this.attraction.category);
		
		if(showTypeIcon)
		{
			imgType.setImageResource(this.attraction.bindImage(context));
		}
		else
		{
			imgType.setVisibility(View.GONE);
		}
		// The type text is set whether or not the icon is shown.
		txtType.setText(this.attraction.fullType);
		
		// An empty distance hides the text but keeps its slot, so the neighbouring views do not
		// shift.
		if(!this.attraction.distance.equalsIgnoreCase(""))
		{
			txtDistance.setText(this.attraction.distance);
			txtDistance.setVisibility(View.VISIBLE);
		}
		else
		{
			txtDistance.setVisibility(View.INVISIBLE);
		}
		
		
		// Price shows only when it is non-empty and the attraction is not free. For example price
		// "10" with isFree "TRUE" stays hidden, and the Free label below can show instead.
		if(!this.attraction.price.equalsIgnoreCase("")  && !this.attraction.isFree.equalsIgnoreCase("True"))
		{
			txtPrice.setText(this.attraction.price);
			txtPrice.setVisibility(View.VISIBLE);
		}
		else
		{
			txtPrice.setVisibility(View.INVISIBLE);
		}
		
		
		// The label follows a fixed priority: Buy, then Specials, then Free. For example
		// hasTickets "False", hasCoupon "True" and isFree "True" shows "Specials".
		if(this.attraction.hasTickets.equalsIgnoreCase("True"))
		{
			txtTickets.setText("Buy");
			txtTickets.setVisibility(View.VISIBLE);
		}
		else if(this.attraction.hasCoupon.equalsIgnoreCase("True"))
		{
			txtTickets.setText("Specials");
			txtTickets.setVisibility(View.VISIBLE);
		}
		else if(this.attraction.isFree.equalsIgnoreCase("True"))
		{
			txtTickets.setText("Free");
			txtTickets.setVisibility(View.VISIBLE);	
		}
		else
		{
			txtTickets.setVisibility(View.INVISIBLE);
		}
		
		   
		// Set on every call, so each row, new or reused, ends up with the white background.
		convertView.setBackgroundResource(R.color.ah_white);
				
		return convertView;
	}
}
