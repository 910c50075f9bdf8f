/*
 * Provides the sign-in row of the navigation list, a static layout with nothing to fill in.
 * getView inflates R.layout.listview_nav_signin for a new row and returns a recycled convertView
 * unchanged, since no data differs between binds.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

/**
 * No constructor or fields: every instance renders the same row.
 */
public class Item_Nav_SignIn implements Item{
	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_NAV_SIGNIN.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_nav_signin, parent, false);
			} else {
				view = convertView;
			}
		
		return view;
	}
}
