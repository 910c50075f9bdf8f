/*
 * Binds one Attraction into a parking row of a multi-type list: getViewType reports the row kind
 * and getView fills the row. getView inflates the listview_parking layout only when no view is
 * passed in, and caches each child view on the row with setTag, keyed by that child's id. When a
 * view is passed in, it reads the children back from those tags instead of searching again. Title
 * and subtitle are set on every call, and price and ticket label are shown or hidden on every
 * call, so a reused row keeps nothing from its earlier attraction.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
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

public class Item_Parking implements Item {
    /**
     * The attraction this row shows, fixed at construction. price, isFree and hasTickets must be
     * non-null, because getView calls equalsIgnoreCase on each of them.
     */
    private Attraction attraction;

    public Item_Parking(Attraction attraction) {
        this.attraction = attraction;
    }

    @Override
    public int getViewType() {
        return ListViewMULTIAdapter.RowType.ITEM_PARKING.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo imageLoaderPromo, ImageLoaderSquare imageLoaderSquare, ImageLoaderDiscover imageLoaderDiscover) {
        TextView txtViewTitle;
        TextView txtViewSubTitle;
        TextView txtPrice;
        TextView txtTickets;
        /**
         * Inflate each list row in the list view
         */
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_parking, parent, false);

            ImageView imgIcon;

            imgIcon = (ImageView) convertView.findViewById(R.id.item_icon);
            // The keyed setTag form needs an application resource id as its key, which R.id values
            // are. The reuse branch reads with the same ids, so both branches must change
            // together.
            convertView.setTag(R.id.item_icon, imgIcon);

            txtViewTitle = (TextView) convertView.findViewById(R.id.item_header);
            convertView.setTag(R.id.item_header, txtViewTitle);

            txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(R.id.item_subtitle, txtViewSubTitle);

            txtPrice = (TextView) convertView.findViewById(R.id.item_price);
            convertView.setTag(R.id.item_price, txtPrice);

            txtTickets = (TextView) convertView.findViewById(R.id.item_tickets);
            convertView.setTag(R.id.item_tickets, txtTickets);
        } else {
            ImageView imgIcon = (ImageView) convertView.getTag(R.id.item_icon);
            txtViewTitle = (TextView) convertView.getTag(R.id.item_header);
            txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
            txtPrice = (TextView) convertView.getTag(R.id.item_price);
            txtTickets = (TextView) convertView.getTag(R.id.item_tickets);
        }
        txtViewTitle.setText(attraction.title);
        txtViewSubTitle.setText(attraction.subtitle);

        // Price is hidden when it is empty or when isFree equals "True" ignoring case; for
        // example, price "5.00" with isFree "TRUE" shows nothing. INVISIBLE keeps the space, so
        // the row layout does not shift.
        if (attraction.price.equalsIgnoreCase("") || attraction.isFree.equalsIgnoreCase("True")) {
            txtPrice.setVisibility(View.INVISIBLE);
        } else {
            txtPrice.setText(attraction.price);
            txtPrice.setVisibility(View.VISIBLE);
        }
        // The label is shown only when hasTickets is "True" in any letter case. Otherwise it is
        // hidden, so a recycled row does not keep another row's label.
        if (attraction.hasTickets.equalsIgnoreCase("True")) {
            txtTickets.setText("Buy");
            txtTickets.setVisibility(View.VISIBLE);
        } else {
            txtTickets.setVisibility(View.INVISIBLE);
        }

        // The background is set on every bind, so it is white whatever view was passed in.
        convertView.setBackgroundResource(R.color.ah_white);

        return convertView;
    }
}
