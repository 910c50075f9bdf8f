/*
 * Shows a description text in a list row built from the member description layout, with a fallback
 * text when the description is empty. The view is looked up on each call and its text is always
 * set.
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

public class Item_Member_Description implements Item{
    /**
     * Must be non-null when getView runs, because equalsIgnoreCase is called on it there.
     */
    private String thisDescription = "";

    public Item_Member_Description(String thisDescription) {
        this.thisDescription = thisDescription;
    }

    @Override
    public int getViewType() {
        return RowType.ITEM_MEMBER_DESCRIPTION.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {

        if (convertView == null) {
            // Inflated with no parent, so the root's layout_ attributes are not applied at this
            // point.
            convertView = inflater.inflate(R.layout.listview_member_description, null);
        }

        TextView tvDescription = (TextView) convertView.findViewById(R.id.item_description);

        // The text is set first and then replaced if empty, so the view always ends with this
        // item's text or the fallback.
        tvDescription.setText(thisDescription);

        // Only the exact empty string triggers the fallback; a string of spaces is shown as it is.
        if(thisDescription.equalsIgnoreCase("")){
            tvDescription.setText("No description");
        }

        return convertView;
    }
}
