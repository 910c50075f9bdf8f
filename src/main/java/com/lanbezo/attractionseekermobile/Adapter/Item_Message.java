/*
 * Shows one alert from an Attraction as a list row: its name, its description with "<br />" tags
 * flattened, an optional custom text colour, and a background marking whether the alert was
 * viewed. On first inflate getView caches the two text views as keyed tags on the row and keeps
 * each text's layout colours in its own plain tag. Later binds read both back, restore those
 * colours, then apply the alert's own.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Message implements Item {
	private Attraction thisAttraction;

	public Item_Message(Attraction attraction){
		this.thisAttraction = attraction;
	}

	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_MESSAGE.ordinal();
	}
	

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		TextView txtViewTitle;
		TextView txtViewSubTitle;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_message, parent, false);

			txtViewTitle = (TextView) view.findViewById(R.id.item_title);
			// Keyed tags let a recycled row skip findViewById; the key has to be an id resource
			// such as R.id.item_title.
			view.setTag(R.id.item_title, txtViewTitle);
			txtViewTitle.setTag(txtViewTitle.getTextColors());

			txtViewSubTitle = (TextView) view.findViewById(R.id.item_subtitle);
			view.setTag(R.id.item_subtitle, txtViewSubTitle);
			txtViewSubTitle.setTag(txtViewSubTitle.getTextColors());
			} else {
				view = convertView;
				txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
				txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
			}
			
			txtViewTitle.setText(thisAttraction.alertName);
			// Only the exact "<br />" form is replaced, each by two spaces; "<br>" or upper-case
			// spellings stay in the text.
			txtViewSubTitle.setText(thisAttraction.alertDescription.replace("<br />","  "));
			// The layout's colours first, kept on each text at inflate, as a recycled row may
			// still show another alert's colour.
			txtViewTitle.setTextColor((ColorStateList) txtViewTitle.getTag());
			txtViewSubTitle.setTextColor((ColorStateList) txtViewSubTitle.getTag());
			// An empty colorText keeps the layout colours restored just above.
			if (!thisAttraction.colorText.equalsIgnoreCase("") )
			{
				// colorText must be hex digits such as "ff0000". parseColor throws on anything
				// else, and then the layout's colours stay.
				try {
					txtViewTitle.setTextColor(Color.parseColor("#"+thisAttraction.colorText));
					txtViewSubTitle.setTextColor(Color.parseColor("#"+thisAttraction.colorText));
				} catch (IllegalArgumentException e) {
				}
			}
			// Anything but "True" in any case, including an empty string, counts as not viewed and
			// gets the fixed tint; viewed rows get white, so every bind overwrites the background
			// a reused row carried.
			if (!thisAttraction.alertViewed.equalsIgnoreCase("True") )
			{
				view.setBackgroundColor(0x80ebebeb);
			} else {
				view.setBackgroundResource(R.color.ah_white);
			}
		
		return view;
	}
}
