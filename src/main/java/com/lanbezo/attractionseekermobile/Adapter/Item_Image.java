/*
 * Shows one image, given by URL at construction, in a list row. The image view is found once,
 * cached as a keyed tag on the row, and read back when the row is reused; the promo image loader
 * then fills it.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter.RowType;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Image implements Item{
    /**
     * Holds the image URL; the empty initializer is always replaced by the constructor's argument.
     */
    String thisImageURL = "";

    public Item_Image(String imageURL) {
        thisImageURL = imageURL;
    }

    @Override
    public int getViewType() {
        return RowType.ITEM_IMAGE.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        ImageView imgPhoto;

        if (convertView == null) {

            // Inflated against the parent without attaching, so the layout's size attributes
            // resolve but the row is not added.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_image, parent, false);

            imgPhoto = (ImageView) convertView.findViewById(R.id.item_image);
            // Caching under the view's own id lets the reuse branch skip findViewById.
            convertView.setTag(R.id.item_image, imgPhoto);

        } else {
            imgPhoto = (ImageView) convertView.getTag(R.id.item_image);
        }

        // The image is requested on every bind, so a reused row is pointed at this URL instead of
        // the previous one.
        loadPromo.DisplayImage(thisImageURL, imgPhoto);

        return convertView;
    }

}
