/*
 * Builds a settings row whose only content is a title string given at construction, shown in a
 * listview_settings_button layout on light grey.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Settings_Button implements Item {
    private String title;

    public Item_Settings_Button(String varTitle) {
        this.title = varTitle;
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of ITEM_SETTINGS_BUTTON, which shifts if RowType constants are
        // reordered.
        return ListViewMULTIAdapter.RowType.ITEM_SETTINGS_BUTTON.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        TextView txtTitle;
        // The title TextView is looked up once at inflate and cached as a tag keyed by its id. A
        // reused row fetches it from that tag, so the reused view must come from this same layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_settings_button, parent, false);
            txtTitle = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(R.id.item_title, txtTitle);
        } else {
            txtTitle = (TextView) convertView.getTag(R.id.item_title);
        }
        txtTitle.setText(title);
        convertView.setBackgroundResource(R.color.ah_light_gray);
        return convertView;
    }
}
