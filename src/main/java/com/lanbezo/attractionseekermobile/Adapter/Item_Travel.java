/*
 * Builds a travel row that shows an Attraction's travelLabel beside a type icon, in a
 * listview_travel layout on white. The icon's drawable comes from the Attraction's bindImage for
 * the given Context. The flag given at construction decides whether that icon is visible. The
 * title TextView is cached as a tag on inflate and read back on reuse, while the icon is found
 * with findViewById on each call.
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

public class Item_Travel implements Item {

    private Attraction thisAttraction;
    private Boolean thisShowIcon;

    /**
     * varShowIcon is a boxed Boolean, so a null value throws NullPointerException when it is
     * unboxed in getView.
     */
    public Item_Travel(Attraction varAttraction, Boolean varShowIcon) {
        this.thisAttraction = varAttraction;
        this.thisShowIcon = varShowIcon;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of ITEM_TRAVEL within RowType.
        return ListViewMULTIAdapter.RowType.ITEM_TRAVEL.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        TextView txtViewTitle;
        ImageView imgType;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_travel, parent, false);
            txtViewTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtViewTitle);
            imgType = (ImageView) convertView.findViewById(R.id.item_img_type);
            convertView.setTag(R.id.item_img_type, imgType);
        } else {
            txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
            imgType = (ImageView) convertView.findViewById(R.id.item_img_type);
        }
        txtViewTitle.setText(thisAttraction.travelLabel);
        // bindImage returns a drawable resource id for this Attraction; it is set even when the
        // icon will be hidden.
        imgType.setImageResource(thisAttraction.bindImage(context));

        // INVISIBLE hides the icon but keeps its space in the layout, so titles stay aligned
        // whether or not the icon shows.
        if (this.thisShowIcon){
            imgType.setVisibility(View.VISIBLE);
        }else{
            imgType.setVisibility(View.INVISIBLE);
        }

        convertView.setBackgroundResource(R.color.ah_white);
        return convertView;
    }
}
