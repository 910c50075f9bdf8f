/*
 * Shows one fixed heading string in a list row built from the blue header layout. A row passed in
 * for reuse keeps its views and only gets its text replaced.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter.RowType;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Header_Blue implements Item{
    private final String item_name;

    public Item_Header_Blue(String item_name) {
        this.item_name = item_name;
    }

    @Override
    public int getViewType() {
        // The ordinal of ITEM_HEADER_BLUE is the view type, so it changes if the RowType constants
        // are reordered.
        return RowType.ITEM_HEADER_BLUE.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {

        if (convertView == null) {
            // Inflated with no parent, so the layout_ size attributes on the layout's root are not
            // applied at inflation.
            convertView = inflater.inflate(R.layout.listview_header_blue, null);
        }

        // The text view is looked up on every call instead of being cached in a tag.
        TextView txtName = (TextView) convertView.findViewById(R.id.item_name);

        txtName.setText(item_name);

        return convertView;
    }
}
