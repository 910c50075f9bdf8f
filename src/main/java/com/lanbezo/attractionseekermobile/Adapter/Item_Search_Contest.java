/*
 * Builds the list row for a contest search result, filling a listview_search_contest layout from
 * one Attraction's promo image URL, title and subtitle. getView inflates a new row when none is
 * offered for reuse and stores its three child views as tags keyed by their own ids. For a reused
 * row it reads those children back from the tags instead. It then fills them and sets a light grey
 * background. Only the promo loader passed in on each call is used; the square and discover
 * loaders are ignored.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.os.Handler;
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

public class Item_Search_Contest implements Item {

    private Context thisContext;
    private Attraction thisAttraction;
    private static Handler handler;
    private ImageLoaderPromo thisloadPromo;

    private ImageView imgBackground;
    private TextView txtTitle;
    private TextView txtSubTitle;

    public Item_Search_Contest(Attraction varAttraction) {
        this.thisAttraction = varAttraction;
    }

    @Override
    public int getViewType() {
        // Returns the constant's ordinal, so this value changes if ITEM_SEARCH_CONTEST moves
        // within RowType.
        return ListViewMULTIAdapter.RowType.ITEM_SEARCH_CONTEST.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        handler = new Handler();
        this.thisloadPromo = loadPromo;
        this.thisContext = context;
        // A reused row must have been built by this branch, since only it sets the tags read in
        // the else branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_search_contest, parent, false);
            imgBackground = (ImageView) convertView.findViewById(R.id.item_background);
            convertView.setTag(R.id.item_background, imgBackground);
            txtTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtTitle);
            txtSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(R.id.item_subtitle, txtSubTitle);
        } else {
            imgBackground = (ImageView) convertView.getTag(R.id.item_background);
            txtTitle = (TextView) convertView.getTag(R.id.item_title);
            txtSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
        }
        // The URL and target view go to the loader supplied by the caller, which decides how and
        // when the image appears.
        loadPromo.DisplayImage(thisAttraction.imagePromoURL,imgBackground);
        txtTitle.setText(thisAttraction.title);
        txtSubTitle.setText(thisAttraction.subtitle);
        convertView.setBackgroundResource(R.color.ah_light_gray);
        return convertView;
    }

}
