/*
 * Builds one list row showing a member's name and a second line of text passed in as item_since.
 * The constructor fixes both strings, getViewType reports the row kind, and getView writes them
 * into R.layout.listview_member_name.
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
import com.lanbezo.attractionseekermobile.R;

public class Item_Member_Name implements Item{
	private final String item_name;
	private final String item_since;
	
	public Item_Member_Name(String item_name, String item_since){
		this.item_name = item_name;
		this.item_since = item_since;
	}
	
	@Override
	public int getViewType() {
		// Row kinds are identified by enum ordinal, so reordering the RowType constants changes
		// the number returned here.
		return ListViewMULTIAdapter.RowType.ITEM_MEMBER_NAME.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
			// A passed-in convertView is reused as it is, and its two text views are looked up by
			// id on every bind, with no tag cache.
			view = (convertView != null) ? convertView : inflater.inflate(R.layout.listview_member_name, null);

			TextView txtViewTitle = (TextView) view.findViewById(R.id.item_name);
			TextView txtViewSubTitle = (TextView) view.findViewById(R.id.item_since);

			txtViewTitle.setText(item_name);
			txtViewSubTitle.setText(item_since);

		return view;
	}
}
