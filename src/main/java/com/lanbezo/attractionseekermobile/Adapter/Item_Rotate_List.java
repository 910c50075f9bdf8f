/*
 * Shows a list row with a swiping pager of attractions, using the same row layout as the city
 * pager, and advances it every eight seconds. getView builds a new row on each call, attaches a
 * ViewAdapter over the item's list, starts on page 1, and adds a listener that jumps without
 * animation from either end page to an inner page. A Timer task posts each advance to the thread
 * that ran getView through a Handler, and any drag clears the shared scroll flag, which ends
 * auto-advance. Each page's button opens ListActivity with that page's attraction.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.ListActivity;
import com.lanbezo.attractionseekermobile.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the Rotating List Items in the list
 *
 */
public class Item_Rotate_List implements Item {

    /**
     * Created on the thread that calls getView; runnables posted to it change the ViewPager there.
     */
    private Handler handler;
    /**
     * The timer task advances only while this is true. Only the declaration sets it true, so one
     * drag on any pager from this item turns auto-advance off.
     */
    private boolean scroll = true;
    /**
     * One timer per item across binds; each bind replaces the previous task with a new one.
     */
    private Timer timer = new Timer();
    /**
     * The task of the last bound view. A rebind cancels it, so only the shown pager rotates.
     */
    private TimerTask task;

    private ArrayList<Attraction> thisAttractions;
    private Context thisContext;


    public Item_Rotate_List(Activity thisActivity, ArrayList<Attraction> arryAttractions,
                            Context context) {
        // Only the attraction list is stored; pages use the context given to getView.
        thisAttractions = arryAttractions;
    }

    @Override
    public int getViewType() {
        return ListViewMULTIAdapter.RowType.ITEM_ROTATE_LIST.ordinal();
    }


    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo imageLoaderPromo, ImageLoaderSquare imageLoaderSquare, ImageLoaderDiscover imageLoaderDiscover) {

        thisContext = context;
        // Reuses the city row layout, and convertView is ignored, so every call inflates a fresh
        // row and a new pager.
        View v = inflater.inflate(R.layout.listview_rotate_city, null);

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between pages.
        final ViewPager viewpager = (ViewPager) v.findViewById(R.id.item_viewpager);
        viewpager.setAdapter(new ViewAdapter(
                thisContext,
                thisAttractions, imageLoaderDiscover));
        // Holds up to 10 pages on each side, so short lists keep all pages built once.
        viewpager.setOffscreenPageLimit(10);
        viewpager.setPageMargin(0);
        viewpager.setClipChildren(false);
        // Starts on the second page without animation; with one page ViewPager clamps it to page
        // 0.
        viewpager.setCurrentItem(1, false);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Captured once when the listener is built; totalPages keeps the count of that moment.
            int currentPage = viewpager.getCurrentItem();
            int totalPages = viewpager.getAdapter().getCount();

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scroll = false;
                }

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // A settled swipe on an end page jumps without animation: with 4 pages, page 0
                    // moves to 2 and page 3 moves to 1.
                    if (currentPage == 0) {
                        viewpager.setCurrentItem(totalPages - 2, false);
                    } else if (currentPage == totalPages - 1) {
                        viewpager.setCurrentItem(1, false);
                    }
                }
            }
        });
        handler = new Handler();
        // Stops the previous bind's task, so only the newest pager keeps advancing.
        if (task != null) {
            task.cancel();
        }
        // Exceptions from scheduling, such as IllegalStateException from a cancelled Timer, are
        // caught and ignored, and the row is still returned.
        try {
            timer.scheduleAtFixedRate(task = new TimerTask() {
                @Override
                public void run() {
                    if (scroll) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Integer currentPage = viewpager.getCurrentItem();
                                Integer totalPages = viewpager.getAdapter().getCount();
                                Integer nextPage = currentPage + 1;
                                // Moves one page forward and wraps to 0 after the last: with 4
                                // pages, page 3 goes to 0 and the listener then moves 0 to 2.
                                if (nextPage >= totalPages) {
                                    nextPage = 0;
                                }
                                viewpager.setCurrentItem(nextPage, true);
                            }
                        });
                    }
                }
            }, 8000, 8000);
        } catch (Exception ex) {
        }
        return v;

    }


    /**
     * Builds one page per attraction in the item's own list object, loading images with the
     * discover loader.
     */
    public class ViewAdapter extends PagerAdapter {
        private final Context context;

        private ArrayList<Attraction> attractions;
        public ImageLoaderDiscover pagerImageLoader;

        ViewAdapter(Context context,
                    ArrayList<Attraction> arryAttractions, ImageLoaderDiscover imageLoader) {
            this.context = context;
            this.attractions = arryAttractions;
            pagerImageLoader = imageLoader;
        }

        // Returns the number of pages to be displayed in the ViewPager.
        @Override
        public int getCount() {
            // Reads the size on each call, so the page count follows the list.
            return attractions.size();
        }

        // Returns true if a particular object (page) is from a particular page
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /*
         * Inflates the page layout for the attraction at the given position.
         * This only gets called when the View is first instantiated.
         */
        @Override
        public Object instantiateItem(View collection, int position) {

            // position indexes the list directly and must lie between 0 and getCount() - 1.
            final Attraction thisAttraction = attractions.get(position);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = 0;

            resId = R.layout.pageradapter_discover_city;
            View layout = inflater.inflate(resId, null);
            ImageView imgDiscover = (ImageView) layout
                    .findViewById(R.id.item_image);

            pagerImageLoader.DisplayImage(thisAttraction.imageDiscoverURL, imgDiscover);

            TextView txtTitle = (TextView) layout
                    .findViewById(R.id.item_title);

            txtTitle.setText(thisAttraction.title);

            TextView txtSubTitle = (TextView) layout
                    .findViewById(R.id.item_subtitle);

            txtSubTitle.setText(thisAttraction.subtitle);

            Button btnAction = (Button) layout.findViewById(R.id.item_btn_action);

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the page's attraction to ListActivity under the key "data". The
                    // intent is built with the last getView context and started from the clicked
                    // view's context.
                    Intent i = new Intent(thisContext, ListActivity.class);
                    i.putExtra("data", thisAttraction);
                    view.getContext().startActivity(i);
                }
            });

            ((ViewPager) collection).addView(layout);
            // The view added to the pager is also its page key, matched by identity in
            // isViewFromObject.
            return layout;
        }

        // Removes the page from the ViewPager. This gets called for each page when it's
        // "being destroyed".
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

    }

}
