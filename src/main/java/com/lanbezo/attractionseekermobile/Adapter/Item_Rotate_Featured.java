/*
 * Shows a list row with a swiping pager of featured attractions that advances every eight seconds.
 * Each getView call inflates a new row and attaches a ViewAdapter over the item's list. It opens
 * on page 1 and registers a listener that jumps without animation from either end page to an inner
 * page. A Timer task posts each advance through a Handler to the thread that ran getView, and a
 * user drag clears the shared scroll flag to stop advancing. Each page is laid out one of two
 * ways. Attractions whose systemCategory is "City" get a title-and-subtitle page. All others get a
 * page with alert text, an optional price and button label, and a button that opens
 * DetailActivity.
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
import com.lanbezo.attractionseekermobile.DetailActivity;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Adapter for the Rotating Featured Items in the list
 *
 */
public class Item_Rotate_Featured implements Item {

    /**
     * Bound to the thread that runs getView, so advances posted through it touch the ViewPager on
     * that thread.
     */
    private Handler handler;
    /**
     * Checked by the timer task before each advance. Only the declaration sets it true, so after
     * one drag on any pager from this item, auto-advance stays off.
     */
    private boolean scroll = true;
    /**
     * Shared by every bind of this item; each bind cancels the previous task before scheduling a
     * new one.
     */
    private Timer timer = new Timer();
    /**
     * The task of the last bound view. A rebind cancels it, so only the shown pager rotates.
     */
    private TimerTask task;

    private ArrayList<Attraction> thisAttractions;
    private Context thisContext;


    public Item_Rotate_Featured(Activity thisActivity, ArrayList<Attraction> arryAttractions,
                                Context context) {
        // Only the list is kept; the context used by the pages is the one from getView.
        thisAttractions = arryAttractions;
    }

    @Override
    public int getViewType() {
        return ListViewMULTIAdapter.RowType.ITEM_ROTATE_FEATURED.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo imageLoaderPromo, ImageLoaderSquare imageLoaderSquare, ImageLoaderDiscover imageLoaderDiscover) {

        thisContext = context;
        // A new row is inflated on every call with no parent, so each bind builds its own pager
        // and adapter.
        View v = inflater.inflate(R.layout.listview_rotate_featured, null);

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between pages.
        final ViewPager viewpager = (ViewPager) v.findViewById(R.id.item_viewpager);
        viewpager.setAdapter(new ViewAdapter(
                thisContext,
                thisAttractions, imageLoaderPromo));
        // Up to 10 pages on each side stay built, so short lists keep every page alive instead of
        // rebuilding pages during swipes.
        viewpager.setOffscreenPageLimit(10);
        viewpager.setPageMargin(0);
        viewpager.setClipChildren(false);
        // Opens on the second page without animation; a single-page list is clamped by ViewPager
        // to page 0.
        viewpager.setCurrentItem(1,false);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Captured once at listener creation; totalPages stays at the count at that moment.
            int currentPage = viewpager.getCurrentItem();
            int totalPages = viewpager.getAdapter().getCount();

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if(state == ViewPager.SCROLL_STATE_DRAGGING)
                {
                    scroll = false;
                }

                if (state == ViewPager.SCROLL_STATE_IDLE)
                {
                    // A settled swipe on an end page is moved without animation to an inner page:
                    // with 6 pages, page 0 moves to 4 and page 5 moves to 1.
                    if(currentPage == 0){
                        viewpager.setCurrentItem(totalPages-2, false);
                    }
                    else  if(currentPage == totalPages-1){
                        viewpager.setCurrentItem(1, false);
                    }
                }
            }
        });

        handler = new Handler();
        // Cancels the task from the previous bind, so only the newest pager is advanced.
        if (task != null) {
            task.cancel();
        }
        // Schedules with an 8000 ms first delay and an 8000 ms period. No catch surrounds this
        // call, so an IllegalStateException from the Timer leaves getView. run executes on the
        // Timer thread and only posts to the handler.
        timer.scheduleAtFixedRate(task = new TimerTask() {
            @Override
            public void run() {
                if(scroll) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Integer currentPage = viewpager.getCurrentItem();
                            Integer totalPages = viewpager.getAdapter().getCount();
                            Integer nextPage = currentPage + 1;
                            // Advances one page, wrapping to 0 after the last: with 6 pages, page
                            // 5 goes to 0, and the listener then moves 0 to 4.
                            if (nextPage >= totalPages) {
                                nextPage = 0;
                            }
                            viewpager.setCurrentItem(nextPage, true);
                        }
                    });
                }
            }
        }, 8000, 8000);
        return v;

    }


    /**
     * Creates one page per attraction in the item's list object and chooses the layout per
     * attraction.
     */
    public class ViewAdapter extends PagerAdapter {
        private final Context context;

        private ArrayList<Attraction> attractions;
        /**
         * The promo loader passed from getView; both layouts load imagePromoURL through it.
         */
        public ImageLoaderPromo pagerImageLoader;

        ViewAdapter(Context context,
                    ArrayList<Attraction> arryAttractions, ImageLoaderPromo imageLoader) {
            this.context = context;
            this.attractions = arryAttractions;
            pagerImageLoader = imageLoader;
        }

        // Returns the number of pages to be displayed in the ViewPager.
        @Override
        public int getCount() {
            // The size is read on each call, so the page count follows the list.
            return attractions.size();
        }

        // Returns true if a particular object (page) is from a particular page
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /*
         * Inflates the appropriate layout according to the type of page.
         * This only gets called when the View is first instantiated.
         */
        @Override
        public Object instantiateItem(View collection, int position) {

            // position indexes the list directly and must lie between 0 and getCount() - 1.
            final Attraction thisAttraction = attractions.get(position);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int resId = 0;
            View layout;

            // systemCategory must be non-null. "City" in any letter case selects the city layout,
            // which has no click handler; every other value selects the attraction layout.
            if(thisAttraction.systemCategory.equalsIgnoreCase("City"))
            {
                resId = R.layout.pageradapter_top_city;
                layout = inflater.inflate(resId, null);
                ImageView imgPromo = (ImageView) layout
                        .findViewById(R.id.item_image);

                pagerImageLoader.DisplayImage(thisAttraction.imagePromoURL, imgPromo);

                TextView txtTitle = (TextView) layout
                        .findViewById(R.id.item_title);

                txtTitle.setText(thisAttraction.title);

                TextView txtSubTitle = (TextView) layout
                        .findViewById(R.id.item_subtitle);

                txtSubTitle.setText(thisAttraction.subtitle);

                ((ViewPager) collection).addView(layout);
            }
            else
            {
                resId = R.layout.pageradapter_top_attraction;
                layout = inflater.inflate(resId, null);
                ImageView imgPromo = (ImageView) layout
                        .findViewById(R.id.item_image);

                pagerImageLoader.DisplayImage(thisAttraction.imagePromoURL, imgPromo);

                TextView txtTitle = (TextView) layout
                        .findViewById(R.id.item_title);

                // The attraction layout shows alertName as its title, not the title field.
                txtTitle.setText(thisAttraction.alertName);

                TextView txtPriceLabel = (TextView) layout
                        .findViewById(R.id.item_price_label);

                TextView txtPrice = (TextView) layout
                        .findViewById(R.id.item_price);

                // An empty price hides both the price and its label, keeping their space.
                // Otherwise alertPriceLabel and price are shown; for example, a label and price
                // "9.99" both become visible.
                if (thisAttraction.price.equalsIgnoreCase("")) {
                    txtPriceLabel.setVisibility(View.INVISIBLE);
                    txtPrice.setVisibility(View.INVISIBLE);
                } else {
                    txtPriceLabel.setText(thisAttraction.alertPriceLabel);
                    txtPrice.setText(thisAttraction.price);
                    txtPriceLabel.setVisibility(View.VISIBLE);
                    txtPrice.setVisibility(View.VISIBLE);
                }

                TextView txtButtonText = (TextView) layout
                        .findViewById(R.id.item_tickets);

                // An empty alertButtonText hides the label; any other value is shown as the label
                // text.
                if (thisAttraction.alertButtonText.equalsIgnoreCase("")) {
                    txtButtonText.setVisibility(View.INVISIBLE);
                } else {
                    txtButtonText.setText(thisAttraction.alertButtonText);
                    txtButtonText.setVisibility(View.VISIBLE);
                }

                Button btnAction = (Button) layout.findViewById(R.id.item_btn_action);

                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the attraction to DetailActivity under the key "data". The intent
                        // uses the context from the last getView call but is started from the
                        // clicked view's context.
                        Intent i = new Intent(thisContext, DetailActivity.class);
                        i.putExtra("data", thisAttraction);
                        view.getContext().startActivity(i);
                    }
                });

                ((ViewPager) collection).addView(layout);
            }

            // The layout from either branch was added to the pager and is returned as the page
            // key, which isViewFromObject compares by identity.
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
