/*
 * Serves a list of mixed Item rows to a ListView. Count, item and view type come straight from the
 * backing list, and each getView call is handed to the row itself. RowType fixes how many view
 * types the list recycles separately, and each row's view type must be an index below that count.
 * The list is kept by reference, so rows added to it later are counted on the next getCount call.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;

import java.util.ArrayList;

/**
 * List adapter over mixed Item rows. Each row builds its own view; the adapter only keeps the
 * row types apart for recycling and hands every row the shared image loaders.
 */
public class ListViewMULTIAdapter extends BaseAdapter {

	/**
	 * Only the number of constants is read here: getViewTypeCount returns 43, so every Item's
	 * getViewType must lie in 0..42.
	 */
	public enum RowType {
		ITEM_ATTRACTION,
		ITEM_BIKE,
		ITEM_BLANK,
		ITEM_BUTTON,
		ITEM_CITY,
		ITEM_DEAL,
		ITEM_DESCRIPTION,
		ITEM_DISCOVER_ATTRACTION,
		ITEM_DISCOVER_CITY,
		ITEM_DISCOVER_LIST,
		ITEM_EVENT,
		ITEM_HEADER_BLUE,
		ITEM_HEADER_BLUE_LEFT,
		ITEM_HEADER_GRAY,
		ITEM_HEADER_WHITE,
		ITEM_IMAGE,
		ITEM_IMAGE_BLANK,
		ITEM_IMAGE_MAIN_BLANK,
		ITEM_IMAGE_TITLE,
		ITEM_MAP_BLANK,
		ITEM_MEMBER_BUTTON,
		ITEM_MEMBER_DESCRIPTION,
		ITEM_MEMBER_NAME,
		ITEM_MEMBER_STATS,
		ITEM_MESSAGE,
		ITEM_NAV_BUTTON,
		ITEM_NAV_MEMBER,
		ITEM_NAV_MESSAGE,
		ITEM_NAV_SIGNIN,
		ITEM_NAV_TITLE,
		ITEM_NO_DATA,
		ITEM_PARKING,
		ITEM_POI,
		ITEM_ROTATE_CITY,
		ITEM_ROTATE_FEATURED,
		ITEM_ROTATE_LIST,
		ITEM_SEARCH_CONTEST,
		ITEM_SEARCH_RECENT,
		ITEM_SETTINGS_BUTTON,
		ITEM_SUGGEST,
		ITEM_TRAVEL,
		ITEM_TRAVEL_ROUTE,
		ITEM_TRAVEL_STOP
	}

	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<Item> items;
	/**
	 * Each of the three loaders is made once per adapter and passed to every row, so rows of one
	 * adapter share each loader's view-to-URL tracking.
	 */
	private ImageLoaderPromo loadPromoImage;
	private ImageLoaderSquare loadSquareImage;
	private ImageLoaderDiscover loadDiscoverImage;

	public ListViewMULTIAdapter(Activity context, LayoutInflater inflater, ArrayList<Item> items) {
		this.context = context;
		this.inflater = inflater;
		this.items = items;
		// The loaders take the Activity only to find the app cache directory.
		loadPromoImage = new ImageLoaderPromo(context);
		loadSquareImage = new ImageLoaderSquare(context);
		loadDiscoverImage = new ImageLoaderDiscover(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id moves to another row when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// ListView passes getView only a convertView that was inflated for this same type, so a
		// row gets back a view of its own layout.
		return items.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater, activity and loaders go through unchanged so the row can inflate or reuse
		// convertView and start its own image loads.
		return items.get(position).getView(inflater, convertView, position, parent, context, loadPromoImage, loadSquareImage, loadDiscoverImage);
	}
}
