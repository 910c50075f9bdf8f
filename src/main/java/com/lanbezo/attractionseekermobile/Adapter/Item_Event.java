/*
 * Binds one Attraction to an event row in a list that mixes several row kinds. On first use it
 * inflates the event layout and stores each child view as a keyed tag on the row; when a row is
 * reused it reads those tags back instead of searching the tree again. It then loads the square
 * thumbnail, sets the title, category and date text, and sets the visibility of the badges,
 * distance, price and a single ticket label before returning the row.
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

/**
 * The two Item methods pair up: getViewType reports which layout kind this row uses, and getView
 * fills a row of that kind with this attraction's data.
 */
public class Item_Event implements Item{
    private Attraction attraction;
    /**
     * When true the row shows the attraction's type icon; when false the icon is GONE and takes no
     * space. The false initializer is always overwritten by the constructor.
     */
    private boolean showTypeIcon = false;

    public Item_Event(Attraction attraction, boolean showTypeIcon) {
        this.attraction = attraction;
        this.showTypeIcon = showTypeIcon;
    }

    @Override
    public int getViewType() {
        // The view type is the enum constant's ordinal, so reordering the RowType constants
        // changes this number.
        return RowType.ITEM_EVENT.ordinal();
    }

    /**
     * Only loadSquare and context are used among the helpers; inflater, position and the promo and
     * discover loaders are not read here.
     */
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        ImageView imgThumb = null;
        ImageView imgCheckin = null;
        ImageView imgFavorite = null;
        ImageView imgWishList = null;
        TextView txtViewTitle = null;
        TextView txtViewSubTitle = null;
        ImageView imgType = null;
        ImageView imgCategory = null;
        TextView txtViewCategory = null;
        TextView txtViewDate = null;
        TextView txtDistance = null;
        TextView txtPrice = null;
        TextView txtTickets = null;

        // A null convertView means there is no row to reuse, so a fresh one is built and its child
        // views are cached; otherwise the cached views are read back.
        if (convertView == null) {

            // Inflating with the parent and attachToRoot false lets the layout's own size
            // attributes resolve against the parent without adding the row to it.
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_event, parent, false);

            imgThumb = (ImageView) convertView.findViewById(R.id.item_thumb);
            // Each child is stored under its own resource id as the tag key, so the reuse branch
            // can fetch it without another findViewById.
            convertView.setTag(R.id.item_thumb, imgThumb);

            imgCheckin = (ImageView) convertView.findViewById(R.id.item_check_in);
            convertView.setTag(R.id.item_check_in, imgCheckin);

            imgFavorite = (ImageView) convertView.findViewById(R.id.item_favorite);
            convertView.setTag(R.id.item_favorite, imgFavorite);

            imgWishList = (ImageView) convertView.findViewById(R.id.item_wish_list);
            convertView.setTag(R.id.item_wish_list, imgWishList);

            txtViewTitle = (TextView) convertView.findViewById(R.id.item_header);
            convertView.setTag(R.id.item_header, txtViewTitle);

            txtViewSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
            convertView.setTag(R.id.item_subtitle, txtViewSubTitle);

            imgType = (ImageView) convertView.findViewById(R.id.item_img_type);
            convertView.setTag(R.id.item_img_type, imgType);

            imgCategory = (ImageView) convertView.findViewById(R.id.item_img_category);
            convertView.setTag(R.id.item_img_category, imgCategory);

            txtViewCategory = (TextView) convertView.findViewById(R.id.item_category);
            convertView.setTag(R.id.item_category, txtViewCategory);

            txtViewDate = (TextView) convertView.findViewById(R.id.item_date);
            convertView.setTag(R.id.item_date, txtViewDate);

            txtDistance = (TextView) convertView.findViewById(R.id.item_distance);
            convertView.setTag(R.id.item_distance, txtDistance);

            txtPrice = (TextView) convertView.findViewById(R.id.item_price);
            convertView.setTag(R.id.item_price, txtPrice);

            txtTickets = (TextView) convertView.findViewById(R.id.item_tickets);
            convertView.setTag(R.id.item_tickets, txtTickets);
        } else {
            // This branch assumes convertView was built by the branch above from the same layout;
            // a row without these tags would give null views here.
            imgThumb = (ImageView) convertView.getTag(R.id.item_thumb);
            imgCheckin = (ImageView) convertView.getTag(R.id.item_check_in);
            imgFavorite = (ImageView) convertView.getTag(R.id.item_favorite);
            imgWishList = (ImageView) convertView.getTag(R.id.item_wish_list);
            txtViewTitle = (TextView) convertView.getTag(R.id.item_header);
            txtViewSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
            imgCategory = (ImageView) convertView.getTag(R.id.item_img_category);
            txtViewCategory = (TextView) convertView.getTag(R.id.item_category);

            imgType = (ImageView) convertView.getTag(R.id.item_img_type);
            txtViewDate = (TextView) convertView.getTag(R.id.item_date);

            txtDistance = (TextView) convertView.getTag(R.id.item_distance);
            txtPrice = (TextView) convertView.getTag(R.id.item_price);
            txtTickets = (TextView) convertView.getTag(R.id.item_tickets);
        }

        // The thumbnail is requested on every bind, including reuse, so a recycled row is pointed
        // at this attraction's image rather than keeping the last one.
        loadSquare.DisplayImage(attraction.imageSquareURL, imgThumb);

        // Every flag field is a string compared case-insensitively with "True", so "true" or
        // "TRUE" count and anything else is false; the fields must be non-null. Check-in wins over
        // wish list: with both true only the check-in badge shows.
        if(attraction.checkedIn.equalsIgnoreCase("True")){
            imgCheckin.setVisibility(View.VISIBLE);
            imgWishList.setVisibility(View.INVISIBLE);
        }else {

            // Both badges are set in every branch because a recycled row keeps whatever visibility
            // the previous attraction left. INVISIBLE keeps their space so the layout does not
            // shift.
            if(attraction.isWishList.equalsIgnoreCase("True")){
                imgWishList.setVisibility(View.VISIBLE);
                imgCheckin.setVisibility(View.INVISIBLE);
            }else {
                imgWishList.setVisibility(View.INVISIBLE);
                imgCheckin.setVisibility(View.INVISIBLE);
            }

        }

        // Favorite is independent of the two badges above, and GONE here removes its space, unlike
        // the INVISIBLE used for them.
        if(attraction.isFavorite.equalsIgnoreCase("True")){
            imgFavorite.setVisibility(View.VISIBLE);
        }else {
            imgFavorite.setVisibility(View.GONE);
        }
        txtViewTitle.setText(attraction.title);
        txtViewSubTitle.setText(attraction.subtitle);

        // The category icon is a resource id that the Attraction works out using the context.
        imgCategory.setImageResource(attraction.bindCategoryImage(context));
        txtViewCategory.setText(attraction.category);

        if(showTypeIcon){
            imgType.setImageResource(attraction.bindImage(context));
            imgType.setVisibility(View.VISIBLE);
        } else{
            imgType.setVisibility(View.GONE);
        }

        // The date line joins the event date and hours with " at ", so eventDate "Friday" and
        // hours "8pm" give "Friday at 8pm".
        txtViewDate.setText(attraction.eventDate+" at "+attraction.hours);

        // An empty distance hides the text but keeps its slot.
        if (!attraction.distance.equalsIgnoreCase("")) {
            txtDistance.setText(attraction.distance);
            txtDistance.setVisibility(View.VISIBLE);
        } else {
            txtDistance.setVisibility(View.INVISIBLE);
        }

        // Price shows only when it is non-empty and the event is not free: price "$10" with isFree
        // "True" hides the price, and the label below then says Free unless tickets or a coupon
        // come first.
        if (!attraction.price.equalsIgnoreCase("") && !attraction.isFree.equalsIgnoreCase("True")) {
            txtPrice.setText(attraction.price);
            txtPrice.setVisibility(View.VISIBLE);
        } else {
            txtPrice.setVisibility(View.INVISIBLE);
        }

        // Only one label is shown, picked in the order tickets, coupon, free: hasTickets and
        // isFree both "True" give "Buy".
        if (attraction.hasTickets.equalsIgnoreCase("True")) {
            txtTickets.setText("Buy");
            txtTickets.setVisibility(View.VISIBLE);
        } else if (attraction.hasCoupon.equalsIgnoreCase("True")) {
            txtTickets.setText("Specials");
            txtTickets.setVisibility(View.VISIBLE);
        } else if (attraction.isFree.equalsIgnoreCase("True")) {
            txtTickets.setText("Free");
            txtTickets.setVisibility(View.VISIBLE);
        } else {
            txtTickets.setVisibility(View.INVISIBLE);
        }

        // The ah_white background is set again on every bind, so a reused row ends up with it
        // whatever it had before.
        convertView.setBackgroundResource(R.color.ah_white);

        return convertView;
    }
}
