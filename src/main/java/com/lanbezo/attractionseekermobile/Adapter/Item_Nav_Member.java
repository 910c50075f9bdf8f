/*
 * Draws the navigation row for the signed-in member: a profile picture and a name, both read from
 * stored preferences on every bind. The row's image and text views are cached as keyed tags at
 * inflate. The picture goes to the square image loader passed to getView, which must not be null
 * for this row.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.MainFunctions;
import com.lanbezo.attractionseekermobile.R;

/**
 * Has no fields; its content comes only from preferences, so rebinding picks up a changed name or
 * photo.
 */
public class Item_Nav_Member implements Item{

	@Override
	public int getViewType() {
		return ListViewMULTIAdapter.RowType.ITEM_NAV_MEMBER.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,Integer type, ViewGroup parent, Context context, 
			ImageLoaderPromo imgLoaderPromo, ImageLoaderSquare imgLoaderSquare, ImageLoaderDiscover imgLoaderDiscover) {
		View view = null;
		ImageView imgViewProfile;
		TextView txtName;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_nav_member, parent, false);

			imgViewProfile = (ImageView) view.findViewById(R.id.img_member_profile);
			view.setTag(R.id.img_member_profile, imgViewProfile);
			
			txtName = (TextView) view.findViewById(R.id.item_name);
			view.setTag(R.id.item_name, txtName);
			
			} else {
				view = convertView;
				imgViewProfile = (ImageView) convertView.getTag(R.id.img_member_profile);
				txtName = (TextView) convertView.getTag(R.id.item_name);
			}
			
			MainFunctions.getPref("MemberID", context.getApplicationContext());
			// The name and photo come from the "member-name" and "member-photo" preferences, read
			// through the application context on each bind.
			String member_name = MainFunctions.getPref("member-name", context.getApplicationContext());
			MainFunctions.getPref("member-gender", context.getApplicationContext());
			String member_photo = MainFunctions.getPref("member-photo",context.getApplicationContext());
			
			imgLoaderSquare.DisplayImage(member_photo, imgViewProfile);
			
			txtName.setText(member_name);
		
		return view;
	}

}
