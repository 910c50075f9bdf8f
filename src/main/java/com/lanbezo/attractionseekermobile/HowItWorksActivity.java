/*
 * Shows a four-page swipeable walkthrough, each page an image with a title and subtitle, under the
 * title "How It Works". The pager adapter inflates one layout per page and fills it by position,
 * while the page change listener checks the matching one of four radio buttons. Clicking a radio
 * button scrolls the pager to its page, so the buttons and the pager stay in step in both
 * directions, and the up button closes the activity.
 */
package com.lanbezo.attractionseekermobile;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class HowItWorksActivity extends ActionBarActivity {
	
	ViewPager mViewPager;
	
	RadioButton radio0;
	RadioButton radio1;
	RadioButton radio2;
	RadioButton radio3;
    
    private Tracker mTracker;
    
	/**
	 * Page count returned by the adapter; it must match the four radio buttons and the four cases
	 * in instantiateItem and in the listener.
	 */
	private static final int MAX_VIEWS = 4;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set up handler to log uncaught exceptions
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.activity_howitworks);
	    // Get tracker.
	    ((MyAcehopper)this.getApplication()).getTracker(
	        MyAcehopper.TrackerName.APP_TRACKER);
	    
		// Action Bar
		getSupportActionBar().setTitle("How It Works");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(new WalkthroughPagerAdapter());
		mViewPager.setOnPageChangeListener(new WalkthroughPageChangeListener());

		radio0 = (RadioButton) findViewById(R.id.howitworks_radio_0);
		radio1 = (RadioButton) findViewById(R.id.howitworks_radio_1);
		radio2 = (RadioButton) findViewById(R.id.howitworks_radio_2);
		radio3 = (RadioButton) findViewById(R.id.howitworks_radio_3);
	}
	
	/**
	 * Matches the signature Android uses for handlers named in a layout onClick attribute; it
	 * scrolls smoothly to the first page, and the listener then updates the radio buttons.
	 */
	public void onRadioButtonClicked0(View view) {
        mViewPager.setCurrentItem(0, true);
    }
	
	public void onRadioButtonClicked1(View view) {
        mViewPager.setCurrentItem(1, true);
    }
	
	public void onRadioButtonClicked2(View view) {
        mViewPager.setCurrentItem(2, true);
    }	
	
	public void onRadioButtonClicked3(View view) {
        mViewPager.setCurrentItem(3, true);
    }
	
	@Override
	protected void onStart() {
	  super.onStart();
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	 
	@Override
	protected void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_blank, menu);
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu (Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	// Handles menu click option
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	      case android.R.id.home:
	          finish();
	          return true;
	      default:
	          return super.onOptionsItemSelected(item);
		}
	}

    class WalkthroughPagerAdapter extends PagerAdapter {
    	
		@Override
		public int getCount() {
			return MAX_VIEWS;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by their root view itself, so an identity comparison is enough.
			return view == (View) object;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			
			Log.e("walkthrough", "instantiateItem(" + position + ");");
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			// Each call inflates a fresh page and nothing is reused; destroyItem removes the page
			// when the pager drops it.
			View imageViewContainer = inflater.inflate(R.layout.howitworks_single_view, null);
			ImageView imageView = (ImageView) imageViewContainer.findViewById(R.id.item_image);
			TextView tvTitle = (TextView) imageViewContainer.findViewById(R.id.item_title);
			TextView tvSubTitle = (TextView) imageViewContainer.findViewById(R.id.item_subtitle);
			TextView tvPage = (TextView) imageViewContainer.findViewById(R.id.item_page);
			
			// Positions 0 to 3 choose the slide image and texts; any other position keeps the
			// layout's defaults.
			switch (position) {
				case 0:
					imageView.setImageResource(R.drawable.slide0);
					tvTitle.setText("UNIQUE,\nAMAZING\nPLACES TO\nVISIT \u2014\nANYWHERE");
					tvSubTitle.setText("");
					break;
				case 1:
					imageView.setImageResource(R.drawable.slide1);
					tvTitle.setText("FIND\nSOMETHING\nEXCITING TO\nTO DO");
					tvSubTitle.setText("Search for a local\nevent or attraction.");
					break;
				case 2:
					imageView.setImageResource(R.drawable.slide2);
					tvTitle.setText("BUY IT\nON THE\nSPOT");
					tvSubTitle.setText("Purchase tickets directly\nthrough our app or website.");
					break;
				case 3:
					imageView.setImageResource(R.drawable.slide3);
					tvTitle.setText("LET\nTHE\nFUN\nBEGIN!");
					tvSubTitle.setText("Maps and travel info\nwill get you there fast.");
					break;
				default:
					break;
			}
			
			((ViewPager) container).addView(imageViewContainer,0);
			
			// The returned view is the key later passed to isViewFromObject and destroyItem.
			return imageViewContainer;
			
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
	}
    
    class WalkthroughPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left edge during a swipe, so while dragging from page 1
			// toward 2 the second radio stays checked until page 2 settles; exactly one button is
			// checked in each case.
			switch(position) {
				case 0:
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(false);
					break;
				case 1:
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio3.setChecked(false);
					break;
				case 2:
					radio0.setChecked(false);
					radio1.setChecked(false);
					radio2.setChecked(true);
					radio3.setChecked(false);
					break;
				case 3:
					radio0.setChecked(false);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(true);
					break;
			}
		}
		
		@Override
		public void onPageSelected(int i) {
			// Selection is handled in onPageScrolled, so this switch does nothing.
			switch (i) {
				default:
					break;
			}
		}
		
	}
    
}
