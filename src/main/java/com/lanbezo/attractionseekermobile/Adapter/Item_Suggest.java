/*
 * Builds a suggestion row that shows an Attraction's title and subtitle in a listview_suggest
 * layout on a white background. The two TextViews are found once when the row is inflated and kept
 * as tags keyed by their ids. They are read back from those tags when a row is reused. None of the
 * three image loaders is used.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Suggest implements Item {

    private Attraction thisAttraction;

    public Item_Suggest(Attraction varAttraction) {
        this.thisAttraction = varAttraction;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of ITEM_SUGGEST, so the number follows the constant's position in
        // RowType.
        return ListViewMULTIAdapter.RowType.ITEM_SUGGEST.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        TextView txtViewTitle;
        TextView txtViewSubTitle;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_suggest, parent, false);
            txtViewTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtViewTitle);
            txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(R.id.item_subtitle, txtViewSubTitle);
        } else {
            txtViewTitle = (TextView) convertView.getTag(R.id.item_title);
            txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
        }
        // thisAttraction must be non-null, or these field reads throw NullPointerException.
        txtViewTitle.setText(thisAttraction.title);
        txtViewSubTitle.setText(thisAttraction.subtitle);

        // White is set on every call, so a reused row always gets the same background.
        convertView.setBackgroundResource(R.color.ah_white);
        return convertView;
    }
}
