/*
 * Produces a list row from the main blank image layout and fills in no data. A new row is inflated
 * and its image view cached as a keyed tag, and a reused row only has that tag read back.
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

/**
 * There is no constructor, so the default one is used and the item holds no state.
 */
public class Item_Image_Main_Blank implements Item {
    @Override
    public int getViewType() {
        return RowType.ITEM_IMAGE_MAIN_BLANK.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        ImageView imgBlank;

        if (convertView == null) {

            // Inflated against the parent with attachToRoot false, so the layout's size attributes
            // resolve without adding the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_image_main_blank, parent, false);

            imgBlank = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(R.id.item_image, imgBlank);

        } else {
            imgBlank = (ImageView) convertView.getTag(R.id.item_image);
        }


        // No data is bound, so the row shows only its layout's own content.
        return convertView;
    }
}
