/*
 * Renders one attraction as a rich list row with a square thumbnail, check-in, wish-list and
 * favourite icons, title lines, an optional type icon, a wait time for rideable types and a ticket
 * label. getView caches all twelve child views as keyed tags when it inflates
 * R.layout.listview_poi, and on a recycled row fetches them from those tags instead. It then sets
 * each view from the Attraction's string fields. Several of these are flags compared to "True"
 * regardless of case, so those fields must be non-null.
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

public class Item_POI implements Item {
	private Attraction thisAttraction;
	/**
	 * When false the type icon is hidden; when true it shows the drawable chosen by bindImage.
	 */
	private boolean showTypeIcon;
	
	/**
	 * icon_style becomes showTypeIcon; the attraction is stored and read afresh at each bind.
	 */
	public Item_POI(Attraction attraction, boolean icon_style){
		this.thisAttraction = attraction;
		this.showTypeIcon = icon_style;
	}
	
	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_POI.ordinal();
	}
	

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		ImageView imgViewThumb;
		ImageView imgViewCheckIn;
		ImageView imgViewFavorite;
		ImageView imgViewWishList;
		TextView txtViewTitle;
		TextView txtViewSubTitle;
		ImageView imgViewType;
		TextView txtType;
		TextView txtViewCategory;
		TextView txtWaitTimeBG;
		TextView txtWaitTime;
		TextView txtTickets;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_poi, parent, false);

			// Each child is found once here and stored under its own id, so later binds of this
			// row skip findViewById.
			imgViewThumb = (ImageView) view.findViewById(R.id.item_thumb);
			view.setTag(R.id.item_thumb, imgViewThumb);
			
			imgViewCheckIn = (ImageView) view.findViewById(R.id.item_check_in);
			view.setTag(R.id.item_check_in, imgViewCheckIn);
			
			imgViewFavorite = (ImageView) view.findViewById(R.id.item_favorite);
			view.setTag(R.id.item_favorite, imgViewFavorite);
			
			imgViewWishList = (ImageView) view.findViewById(R.id.item_wish_list);
			view.setTag(R.id.item_wish_list, imgViewWishList);
			
			txtViewTitle = (TextView) view.findViewById(R.id.item_header);
			view.setTag(R.id.item_header, txtViewTitle);

			txtViewSubTitle = (TextView) view.findViewById(R.id.item_subtitle);
			view.setTag(R.id.item_subtitle, txtViewSubTitle);
			
			imgViewType = (ImageView) view.findViewById(R.id.item_img_type);
			view.setTag(R.id.item_img_type, imgViewType);
			
			txtType = (TextView) view.findViewById(R.id.item_type);
			view.setTag(R.id.item_type, txtType);
			
			txtViewCategory = (TextView) view.findViewById(R.id.item_category);
			view.setTag(R.id.item_category, txtViewCategory);
			
			txtWaitTimeBG = (TextView) view.findViewById(R.id.item_wait_time_bg);
			view.setTag(R.id.item_wait_time_bg, txtWaitTimeBG);
			
			txtWaitTime = (TextView) view.findViewById(R.id.item_wait_time);
			view.setTag(R.id.item_wait_time, txtWaitTime);
			
			txtTickets = (TextView) view.findViewById(R.id.item_tickets);
			view.setTag(R.id.item_tickets, txtTickets);
			} else {
				// These tag keys match the ones set above one for one; a convertView from another
				// layout would give nulls here.
				view = convertView;
				imgViewThumb = (ImageView) convertView.getTag(R.id.item_thumb);
				imgViewCheckIn = (ImageView) convertView.getTag(R.id.item_check_in);
				imgViewFavorite = (ImageView) convertView.getTag(R.id.item_favorite);
				imgViewWishList = (ImageView) convertView.getTag(R.id.item_wish_list);
				txtViewTitle = (TextView) convertView.getTag(R.id.item_header);
				txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
				txtViewCategory = (TextView) convertView.getTag(R.id.item_category);
				imgViewType = (ImageView) convertView.getTag(R.id.item_img_type);
				txtType = (TextView) convertView.getTag(R.id.item_type);
				txtWaitTimeBG = (TextView) convertView.getTag(R.id.item_wait_time_bg);
				txtWaitTime = (TextView) convertView.getTag(R.id.item_wait_time);
				txtTickets = (TextView) convertView.getTag(R.id.item_tickets);
			}
			
			// The thumbnail goes through the square image loader passed to getView, so that loader
			// must not be null for this row.
			imgLoaderSquare.DisplayImage(thisAttraction.imageSquareURL, imgViewThumb);
			
			// Check-in takes priority over wish list, so at most one of the two icons shows.
			if (thisAttraction.checkedIn.equalsIgnoreCase("True"))
			{
				imgViewCheckIn.setVisibility(View.VISIBLE);
				imgViewWishList.setVisibility(View.INVISIBLE);
			}
			else
			{
				if ( thisAttraction.isWishList.equalsIgnoreCase("True") )
				{
					imgViewWishList.setVisibility(View.VISIBLE);
					imgViewCheckIn.setVisibility(View.INVISIBLE);
				}
				else
				{
					imgViewWishList.setVisibility(View.INVISIBLE);
					imgViewCheckIn.setVisibility(View.INVISIBLE);
				}
			}
			
			// Hidden with GONE, so a row that is not a favorite gives up the icon's space instead of
			// leaving a gap.
			if (thisAttraction.isFavorite.equalsIgnoreCase("True"))
			{
				imgViewFavorite.setVisibility(View.VISIBLE);
			}
			else
			{
				imgViewFavorite.setVisibility(View.GONE);
			}
			txtViewTitle.setText(thisAttraction.title);
			txtViewSubTitle.setText(thisAttraction.subtitle);
			// The short type goes into the category view, while the longer fullType goes into
			// txtType below.
			txtViewCategory.setText(thisAttraction.type);
			
			if (showTypeIcon)
			{
				//get type icon
				// bindImage returns a drawable resource id for this attraction's type.
				imgViewType.setImageResource(thisAttraction.bindImage(context));
			}else
			{
				imgViewType.setVisibility(View.GONE);	//hide
			}
			txtType.setText(thisAttraction.fullType);

			// Only Coaster, Ride and Show rows show a wait time, matched regardless of case; any
			// other type hides both wait views with INVISIBLE, which keeps their space.
			if (thisAttraction.type.equalsIgnoreCase("Coaster") ||
					thisAttraction.type.equalsIgnoreCase("Ride") ||
					thisAttraction.type.equalsIgnoreCase("Show")
					)
			{
				txtWaitTimeBG.setVisibility(View.VISIBLE);
				txtWaitTime.setVisibility(View.VISIBLE);
				// An empty waitTime shows "-": a Ride with waitTime "" reads "-", and one with
				// "25" reads "25".
				if (!thisAttraction.waitTime.equalsIgnoreCase("") )
				{
					txtWaitTime.setText(thisAttraction.waitTime);
				} else {
					txtWaitTime.setText("-");
				}
			}
			else
			{
				txtWaitTimeBG.setVisibility(View.INVISIBLE);
				txtWaitTime.setVisibility(View.INVISIBLE);
			}
			// The label takes the first true flag in the order tickets, coupon, free, so
			// hasTickets "False", hasCoupon "True" and isFree "True" gives "Specials"; with none
			// true the label is hidden.
			if (thisAttraction.hasTickets.equalsIgnoreCase("True"))
			{
				txtTickets.setText("Buy");
				txtTickets.setVisibility(View.VISIBLE);
			}

			else
			{
				if (thisAttraction.hasCoupon.equalsIgnoreCase("True"))
				{
					txtTickets.setText("Specials");
					txtTickets.setVisibility(View.VISIBLE);
				}
				else
				{
					if (thisAttraction.isFree.equalsIgnoreCase("True"))
					{
						txtTickets.setText("Free");
						txtTickets.setVisibility(View.VISIBLE);
					}
					else
					{
						txtTickets.setVisibility(View.INVISIBLE);
					}
					
				}
			}

			view.setBackgroundResource(R.color.ah_white);
		
		return view;
	}

}
