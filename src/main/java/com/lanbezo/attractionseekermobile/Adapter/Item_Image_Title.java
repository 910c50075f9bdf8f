/*
 * Binds an Attraction's promo image and name to a list row. On first use it inflates the layout
 * and caches the image and title views as keyed tags; on reuse it reads them back. The promo image
 * loader then fills the image and the title is set, both on every call so a reused row does not
 * keep another attraction's content.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter.RowType;
import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Image_Title implements Item{
    /**
     * The attraction whose imagePromoURL and name are shown; it must be non-null when getView
     * runs.
     */
    private Attraction attraction;

    public Item_Image_Title(Attraction attraction) {
        this.attraction = attraction;
    }

    @Override
    public int getViewType() {
        return RowType.ITEM_IMAGE_TITLE.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        ImageView imgPromo;
        TextView txtTitle;

        // A null convertView means a new row; otherwise the row must come from this layout so both
        // tags exist.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.listview_image_title, parent, false);

            imgPromo = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(R.id.item_image, imgPromo);

            txtTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtTitle);
        } else {
            imgPromo = (ImageView) convertView.getTag(R.id.item_image);
            txtTitle = (TextView) convertView.getTag(R.id.item_title);

        }

        // The promo image is requested on every bind, so a recycled row is pointed at this
        // attraction's image.
        loadPromo.DisplayImage(attraction.imagePromoURL, imgPromo);
        // The title comes from the name field, not the title field used by event rows.
        txtTitle.setText(attraction.name);

        return convertView;
    }
}
