/*
 * Shows a label and a number side by side in a list row built from the member button layout. Both
 * views are looked up on each call and both texts are set every time, so a reused row shows this
 * item's values.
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

public class Item_Member_Button implements Item{
    /**
     * Label and number text; the empty initializers are always overwritten by the constructor.
     */
    private String thisLabel = "";
    private String thisNumber = "";

    public Item_Member_Button(String thisLabel, String thisNumber) {
        this.thisLabel = thisLabel;
        this.thisNumber = thisNumber;
    }

    @Override
    public int getViewType() {
        return RowType.ITEM_MEMBER_BUTTON.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {

        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the layout's root are not
            // applied at inflation.
            convertView = inflater.inflate(R.layout.listview_member_button, null);
        }

        // Both views are found again on every call instead of being cached in tags.
        TextView tvLabel = (TextView) convertView.findViewById(R.id.item_label);
        TextView tvNumber = (TextView) convertView.findViewById(R.id.item_number);

        // Both texts are set on every call, even when empty, so a reused row never keeps stale
        // values.
        tvLabel.setText(thisLabel);
        tvNumber.setText(thisNumber);

        return convertView;
    }
}
