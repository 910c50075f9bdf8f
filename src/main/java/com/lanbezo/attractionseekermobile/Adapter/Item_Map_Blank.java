/*
 * Produces an empty, transparent list row whose blank area is sized to the screen. The height
 * starts at 300 and, on API level 13 and above, is replaced by half the display height before
 * being written into the blank layout's params.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter.RowType;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

public class Item_Map_Blank implements Item {
    @Override
    public int getViewType() {
        return RowType.ITEM_MAP_BLANK.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
        // Height in pixels used when the display size cannot be read on older platforms.
        int height = 300;

        if (convertView == null) {

            // Inflated with no parent, so the root's layout_ attributes are not applied at
            // inflation.
            convertView = inflater.inflate(R.layout.listview_map_blank, null);

        }

        // Set on every call, so a reused row is also transparent.
        convertView.setBackgroundColor(Color.TRANSPARENT);

        // Display.getSize exists from HONEYCOMB_MR2 onward, so the screen-based height is only
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Half the display height in pixels: a display 1920 pixels tall gives 960.
            height = size.y/2;
        }

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.ll_blank);
        ViewGroup.LayoutParams params=layout.getLayoutParams();
        // The height is written into the existing LayoutParams object of ll_blank.
        params.height=height;

        return convertView;
    }
}
