/*
 * Builds a statistics row of a label and a number, with optional bold text and an optional arrow
 * icon. The constructor stores the four values, and getView applies them to
 * R.layout.listview_member_stats each time the row is bound.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Member_Stats implements Item  {
	private String thisLabel;
	private String thisNumber;
	private Boolean thisShowBold;
	private Boolean thisShowArrow;
	
	/**
	 * ShowBold and ShowArrow must not be null, since getView unboxes them in its if tests; for
	 * example ("Visits", "12", true, false) shows both texts in bold with the arrow hidden.
	 */
	public Item_Member_Stats(String Label, String Number, Boolean ShowBold, Boolean ShowArrow){
		this.thisLabel = Label;
		this.thisNumber = Number;
		this.thisShowBold = ShowBold;
		this.thisShowArrow = ShowArrow;
	}
	
	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_MEMBER_STATS.ordinal();
	}
	

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
			view = (convertView != null) ? convertView : inflater.inflate(R.layout.listview_member_stats, null);

			TextView textView_label = (TextView) view.findViewById(R.id.item_label);
			TextView textView_number = (TextView) view.findViewById(R.id.item_number);
			
			textView_label.setText(thisLabel);
			textView_number.setText(thisNumber);
			
			// Both branches set a typeface, so a reused row that was bold before goes back to
			// normal when this item is not bold.
			if (thisShowBold)
			{
				textView_label.setTypeface(null, Typeface.BOLD);
				textView_number.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				textView_label.setTypeface(null, Typeface.NORMAL);
				textView_number.setTypeface(null, Typeface.NORMAL);
			}
			
			ImageView imageView = (ImageView) view.findViewById(R.id.item_icon);
			if(thisShowArrow){
				imageView.setVisibility(ImageView.VISIBLE);
			}else{
				// INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
				imageView.setVisibility(ImageView.INVISIBLE);
			}
			
		return view;
	}

}
