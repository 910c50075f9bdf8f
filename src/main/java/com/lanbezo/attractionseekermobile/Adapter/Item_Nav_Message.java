/*
 * Draws the messages row of the navigation list with a count badge taken from the "badge_number"
 * preference. The badge text view is cached as a keyed tag on first inflate. Every bind reads the
 * preference again, so the badge follows the stored count.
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
import com.lanbezo.attractionseekermobile.MainFunctions;
import com.lanbezo.attractionseekermobile.R;

public class Item_Nav_Message implements Item{

	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_NAV_MESSAGE.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		TextView badge;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_nav_message, parent, false);

			badge = (TextView) view.findViewById(R.id.item_badge);
			view.setTag(R.id.item_badge, badge);
			} else {
				view = convertView;
				badge = (TextView) convertView.getTag(R.id.item_badge);
			}

			String badgeNumber = MainFunctions.getPref("badge_number",context);
			// The badge hides when getPref returns null or "0", and keeps its space either way.
			if (badgeNumber == null)
			{
				badge.setVisibility(View.INVISIBLE);
			}
			else
			{
				// The test is a plain string match on "0": a value of "3" shows "3", while "00" or
				// " 0" would still show.
				if (!badgeNumber.equalsIgnoreCase("0"))
				{
					// Text is set only when the badge is shown; a hidden badge keeps whatever text
					// it had.
					badge.setText(badgeNumber);
					badge.setVisibility(View.VISIBLE);
				}
				else
				{
					badge.setVisibility(View.INVISIBLE);
				}
			}
			view.setBackgroundResource(R.color.ah_white);
		
		return view;
	}

}
