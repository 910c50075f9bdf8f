/*
 * Shows a list row holding a swiping pager of city attractions that advances by itself every eight
 * seconds. getView builds a new row on each call, attaches a ViewAdapter over the item's
 * attraction list, opens on page 1, and registers a listener that jumps without animation from
 * either end page to an inner page. A Timer task runs on a background thread and posts each
 * advance through a Handler to the thread that ran getView. A drag by the user clears the shared
 * scroll flag, which stops further advances. Each page's button saves the city's location in
 * preferences and opens CityGuideActivity.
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
import com.lanbezo.attractionseekermobile.CityGuideActivity;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.MainFunctions;
import com.lanbezo.attractionseekermobile.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the Rotating City Items in the list
 *
 */
public class Item_Rotate_City implements Item {

    /**
     * Created in getView on the calling thread, so the posted runnables run on that thread, where
     * the ViewPager may be touched.
     */
    private Handler handler;
    /**
     * Read by the timer task before each advance. Only the declaration sets it true, so after the
     * first drag on any pager built by this item, auto-advance stays off for this item.
     */
    private boolean scroll = true;
    /**
     * One timer per item, kept across binds; each bind schedules a new task on it after cancelling
     * the previous task.
     */
    private Timer timer = new Timer();
    /**
     * The task of the last bound view. A rebind cancels it, so only the shown pager rotates.
     */
    private TimerTask task;

    private ArrayList<Attraction> thisAttractions;
    private Context thisContext;


    public Item_Rotate_City(Activity thisActivity, ArrayList<Attraction> arryAttractions,
                            Context context) {
        // Only the list is kept; the pages use the context passed to getView.
        thisAttractions = arryAttractions;
    }

    @Override
    public int getViewType() {
        return ListViewMULTIAdapter.RowType.ITEM_ROTATE_CITY.ordinal();
    }


    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo imageLoaderPromo, ImageLoaderSquare imageLoaderSquare, ImageLoaderDiscover imageLoaderDiscover) {

        thisContext = context;
        // convertView is not reused: each call inflates a new row with no parent, so a new pager
        // and adapter are built every time.
        View v = inflater.inflate(R.layout.listview_rotate_city, null);

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between pages.
        final ViewPager viewpager = (ViewPager) v.findViewById(R.id.item_viewpager);
        viewpager.setAdapter(new ViewAdapter(
                thisContext,
                thisAttractions, imageLoaderDiscover));
        // Keeps up to 10 pages built on each side of the current one, so a short list has every
        // page created once and kept while swiping.
        viewpager.setOffscreenPageLimit(10);
        viewpager.setPageMargin(0);
        viewpager.setClipChildren(false);
        // Opens on the second page without animation; ViewPager clamps this to the last index when
        // the list has only one page.
        viewpager.setCurrentItem(1, false);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Both values are captured once, when the listener is created, so totalPages does not
            // follow later changes in the list size.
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
                    // When a swipe settles on an end page, the pager jumps without animation: with
                    // 5 pages, landing on 0 moves to 3 and landing on 4 moves to 1.
                    if (currentPage == 0) {
                        viewpager.setCurrentItem(totalPages - 2, false);
                    } else if (currentPage == totalPages - 1) {
                        viewpager.setCurrentItem(1, false);
                    }
                }
            }
        });
        handler = new Handler();
        // Cancelling the previous bind's task means only the newest pager is advanced; the Timer
        // thread itself keeps running.
        if (task != null) {
            task.cancel();
        }
        // Any exception thrown while scheduling, such as the IllegalStateException from a
        // cancelled Timer, is caught and ignored, so the row is still returned.
        try {
            // The first advance comes after 8000 ms, then one every 8000 ms. run executes on the
            // Timer thread, so it only posts work to the handler.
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
                                // Steps forward one page and wraps to 0 past the last: with 5
                                // pages, page 4 goes to 0, and the idle listener then moves 0 to
                                // 3.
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
     * Makes one page per attraction in the list it is given, which is the item's own list object.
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

            // Loads the attraction's discover image URL through the discover loader passed down
            // from getView.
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
                    //setup location
                    MainFunctions.putPref("gpsstatus", "DMA", context);
                    MainFunctions.putPref("dmalat", thisAttraction.aLatitude, context);
                    MainFunctions.putPref("dmalon", thisAttraction.aLongitude, context);
                    MainFunctions.putPref("dmaid", thisAttraction.dmaID, context);

                    // The preferences above are written before the activity starts, so they are
                    // stored when CityGuideActivity opens. The intent uses the context of the last
                    // getView call but is started from the clicked view's context.
                    Intent i = new Intent(thisContext, CityGuideActivity.class);
                    view.getContext().startActivity(i);
                }
            });

            ((ViewPager) collection).addView(layout);
            // The added view is also returned as the page key, which isViewFromObject matches by
            // identity.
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
