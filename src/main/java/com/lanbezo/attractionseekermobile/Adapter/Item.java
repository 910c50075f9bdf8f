/*
 * Defines the contract every list row type here fulfils: report its row-type index and build or
 * refill a row view, given the adapter's inflater, parent, context and three image loaders.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;

public interface Item
{
	public int getViewType();
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromoImage, ImageLoaderSquare loadSquareImage, ImageLoaderDiscover loadDiscoverImage);
}
