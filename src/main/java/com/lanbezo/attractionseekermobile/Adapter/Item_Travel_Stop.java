/*
 * Builds a travel-stop row that shows an Attraction's title, subtitle and travelTime in a
 * listview_travel_stop layout. Each call binds the three texts, then tints them and the row
 * background from the Attraction's own hex colour strings. Fixed fallback colours apply when a
 * string does not parse. The three TextViews are cached as tags keyed by their ids when the row is
 * inflated and read back from those tags on reuse.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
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

public class Item_Travel_Stop implements Item {

    /**
     * Supplies every shown value and each colour rule; colorText, colorHEX and travelType are
     * compared with equalsIgnoreCase, so none of them may be null.
     */
    private Attraction thisAttraction;

    public Item_Travel_Stop(Attraction varAttraction) {
        this.thisAttraction = varAttraction;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of ITEM_TRAVEL_STOP, which moves if RowType is reordered.
        return ListViewMULTIAdapter.RowType.ITEM_TRAVEL_STOP.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        TextView txtViewTitle;
        TextView txtViewSubTitle;
        TextView txtViewTime;

        // Only rows inflated here carry the three tags, so a reused view must come from this same
        // layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_travel_stop, parent, false);
            txtViewTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtViewTitle);
            txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(R.id.item_subtitle, txtViewSubTitle);
            txtViewTime = (TextView) convertView.findViewById(R.id.item_time);
            convertView.setTag(R.id.item_time, txtViewTime);
        } else {
            txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
            txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
            txtViewTime = (TextView) convertView.getTag(R.id.item_time);
        }
        txtViewTitle.setText(thisAttraction.title);
        txtViewSubTitle.setText(thisAttraction.subtitle);
        txtViewTime.setText(thisAttraction.travelTime);

        // One colorText value tints all three texts. It is hex without '#', so "333333" becomes
        // "#333333". parseColor throws IllegalArgumentException for anything but 6 or 8 hex
        // digits, and that case falls back to a fixed colour, as on the route row. An empty value
        // leaves the current colours.
        if (!thisAttraction.colorText.equalsIgnoreCase("")){
            // If the first parse throws, the catch sets all three texts to the fallback together,
            // so the texts never end up with mixed colours.
            try {
                txtViewTitle.setTextColor(Color.parseColor("#"+thisAttraction.colorText));
                txtViewSubTitle.setTextColor(Color.parseColor("#"+thisAttraction.colorText));
                txtViewTime.setTextColor(Color.parseColor("#"+thisAttraction.colorText));
            }catch (Exception e){
                txtViewTitle.setTextColor(Color.parseColor("#000000"));
                txtViewSubTitle.setTextColor(Color.parseColor("#000000"));
                txtViewTime.setTextColor(Color.parseColor("#000000"));
            }
        }

        // The background follows the same hex rule and fallback. When colorHEX is empty, white is
        // set only if travelType is non-empty; otherwise the current background stays.
        if (!thisAttraction.colorHEX.equalsIgnoreCase("")){
            try {
                convertView.setBackgroundColor(Color.parseColor("#"+thisAttraction.colorHEX));
            }catch (Exception e){
                convertView.setBackgroundColor(Color.parseColor("#d7d7d7"));
            }
        }else{
            if (!thisAttraction.travelType.equalsIgnoreCase("")){
                convertView.setBackgroundResource(R.color.ah_white);
            }
        }

        return convertView;
    }
}
