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

/**
 * A route row that shows the travel label, coloured from the attraction's hex strings.
 */
public class Item_Travel_Route implements Item {

    private Attraction thisAttraction;

    public Item_Travel_Route(Attraction varAttraction) {
        this.thisAttraction = varAttraction;
    }

    @Override
    public int getViewType() {
        return ListViewMULTIAdapter.RowType.ITEM_TRAVEL_ROUTE.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        TextView txtViewTitle;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_travel_route, parent, false);
            txtViewTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtViewTitle);
            txtViewTitle.setTag(txtViewTitle.getTextColors());
        } else {
            txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
        }
        txtViewTitle.setText(thisAttraction.travelLabel);

        // colorText holds hex digits without '#', so "FF8800" becomes "#FF8800". parseColor throws
        // on anything but 6 or 8 hex digits, and that case falls back to a fixed colour. An empty
        // value restores the layout's colour kept at inflate, and a null one throws here.
        if (!thisAttraction.colorText.equalsIgnoreCase("")){
            try {
                txtViewTitle.setTextColor(Color.parseColor("#"+thisAttraction.colorText));
            }catch (Exception e){
                txtViewTitle.setTextColor(Color.parseColor("#000000"));
            }
        }else{
            txtViewTitle.setTextColor((ColorStateList) txtViewTitle.getTag());
        }

        // colorHEX follows the same rule for the background. When it is empty, white is set if
        // travelType is non-empty; otherwise the layout's own (no) background is restored.
        if (!thisAttraction.colorHEX.equalsIgnoreCase("")){
            try {
                convertView.setBackgroundColor(Color.parseColor("#"+thisAttraction.colorHEX));
            }catch (Exception e){
                convertView.setBackgroundColor(Color.parseColor("#d7d7d7"));
            }
        }else{
            if (!thisAttraction.travelType.equalsIgnoreCase("")){
                convertView.setBackgroundResource(R.color.ah_white);
            }else{
                convertView.setBackgroundResource(0);
            }
        }

        return convertView;
    }
}
