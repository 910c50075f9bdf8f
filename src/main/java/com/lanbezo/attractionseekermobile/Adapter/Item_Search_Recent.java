/*
 * Builds a recent-search row showing two strings, fixed at construction, as the title and subtitle
 * of a listview_search_recent layout. When no view is offered for reuse, a new row is inflated and
 * its two TextViews are cached as tags keyed by their ids. A reused row gives them back from those
 * tags. No image loader is used, and the background is reset to light grey on every call.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Search_Recent implements Item {

    private Context thisContext;
    private String thisTitle;
    private String thisSubTitle;
    private static Handler handler;

    private ImageView imgBackground;
    private TextView txtTitle;
    private TextView txtSubTitle;

    public Item_Search_Recent(String varTitle, String varSubTitle) {
        this.thisTitle = varTitle;
        this.thisSubTitle = varSubTitle;
    }

    @Override
    public int getViewType() {
        // The ordinal of ITEM_SEARCH_RECENT, so reordering RowType changes the returned number.
        return ListViewMULTIAdapter.RowType.ITEM_SEARCH_RECENT.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        handler = new Handler();
        this.thisContext = context;
        // On inflate the TextViews are found once and tagged, so later reuse skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_search_recent, parent, false);
            txtTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtTitle);
            txtSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(R.id.item_subtitle, txtSubTitle);
        } else {
            imgBackground = (ImageView) convertView.getTag(R.id.item_background);
            txtTitle = (TextView) convertView.getTag(R.id.item_title);
            txtSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
        }
        // The strings are set as given, so a null or empty one leaves that line blank.
        txtTitle.setText(this.thisTitle);
        txtSubTitle.setText(this.thisSubTitle);
        convertView.setBackgroundResource(R.color.ah_light_gray);
        return convertView;
    }

}
