/*
 * Shows and edits a set of listing filters kept as string preferences through
 * MainFunctions.getPref and putPref: a price range, a date range, a distance range, one of three
 * sort orders and nine category toggles. onCreate reads every stored value, turns the range values
 * into slider steps, and sets the matching labels, button colours and check images. It then adds
 * three RangeSeekBar views to their containers. After that, the slider listeners and the click
 * methods write each new value to the same preference key as soon as the UI changes, so leaving by
 * Up, the return button or back keeps every change. The text views, images and buttons are held in
 * fields because the click methods restyle them after onCreate has looked them up.
 */
package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.attractionseekermobile.Handler.RangeSeekBar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Activity whose view fields are usable only after onCreate has run setContentView and the
 * findViewById calls; every click method below depends on them.
 */
public class FilterActivity extends ActionBarActivity{
	private TextView txtPriceMin, txtPriceMax;
	private TextView txtDistanceMin, txtDistanceMax;
	private TextView txtDateMin, txtDateMax;
	private Button btnSortDist, btnSortPrice, btnSortName;
	private TextView txtCat1, txtCat2, txtCat3, txtCat4, txtCat5, txtCat6, txtCat7, txtCat8, txtCat9;
	private ImageView imgCat1, imgCat2,imgCat3, imgCat4, imgCat5, imgCat6, imgCat7, imgCat8, imgCat9;
	
	private Tracker mTracker;
	
	private Attraction attraction;
	
	int serverResponseCode = 0;

	private static Handler handler;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs an ExceptionHandler built with this activity as the default for uncaught
		// exceptions on every thread of the process; each run of onCreate replaces whatever
		// default was set before.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		
		// The layout must be set before any findViewById call below, or those lookups find nothing
		// to return.
		setContentView(R.layout.activity_filter);

		// Get tracker.
        ((MyAcehopper) getApplication()).getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		// Enable the action bar app icon to respond to presses
		getSupportActionBar().setTitle("Filter");
		// With Up enabled, a press on the icon reaches onOptionsItemSelected as android.R.id.home,
		// which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The field is static, so all instances share one Handler, and each onCreate replaces it
		// with one bound to the calling thread's looper.
		handler = new Handler();
		
		// Price Filter 
		txtPriceMin = (TextView) findViewById(R.id.filter_title_price_min);
		// Prices are stored as whole dollars in a string, which must parse as an integer;
		// otherwise parseInt throws NumberFormatException and onCreate stops here.
		String filter_price_low  = MainFunctions.getPref("filter_price_low",getApplicationContext());
		// The slider works in 5-dollar steps, so the stored amount is divided by 5 with integer
		// division: "75" gives step 15 and "7" gives step 1.
		Integer int_price_low = Integer.parseInt(filter_price_low)/5;
		// Step 0 shows Free and step 40 (40 × 5 = 200 dollars, the slider's top) shows $200+; any
		// other step shows the stored dollar string unchanged, so "75" reads "Min: $75".
		if(int_price_low == 0){
			txtPriceMin.setText("Min: Free");
		}else if(int_price_low == 40){
			txtPriceMin.setText("Min: $200+");
		}else{
			txtPriceMin.setText("Min: $" + filter_price_low);
		}
		txtPriceMax  = (TextView) findViewById(R.id.filter_title_price_max);
		// The upper bound uses the same dollar format and 5-dollar scaling as the lower one.
		String filter_price_high  = MainFunctions.getPref("filter_price_high",getApplicationContext());
		Integer int_price_high = Integer.parseInt(filter_price_high)/5;
		if(int_price_high == 0){
			txtPriceMax.setText("Max: Free");
		}else if(int_price_high == 40){
			txtPriceMax.setText("Max: $200+");
		}else{
			txtPriceMax.setText("Max: $" + filter_price_high);
		}

        // Price Seeker Bar
		RangeSeekBar<Integer> seekBarPrice = new RangeSeekBar<Integer>(0, 40, this);
        seekBarPrice.setSelectedMinValue(int_price_low);
        seekBarPrice.setSelectedMaxValue(int_price_high);
        // Every notification the bar sends runs the listener below, which both relabels and saves,
        // so how often it notifies also decides how often the preferences are written.
        seekBarPrice.setNotifyWhileDragging(true);
        seekBarPrice.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,Integer maxValue) {
                // handle changed range values
                if(minValue == 0){
                	txtPriceMin.setText("Min: Free");
                }else if(minValue == 40 ){
                	txtPriceMin.setText("Min: $200+");
                }else{
                	txtPriceMin.setText("Min: $"+String.valueOf(minValue * 5));	
                }
                // Both ends are saved on every callback, even when only one thumb moved, so the
                // two keys always hold the bar's current pair.
                MainFunctions.putPref("filter_price_low", String.valueOf(minValue * 5), getApplicationContext());
                
                // The max label follows the same three cases as the min label, for example step 0
                // reads "Max: Free".
                if(maxValue == 0){
                	txtPriceMax.setText("Max: Free");
                }else if(maxValue == 40){
                	txtPriceMax.setText("Max: $200+");
                }else{
                	txtPriceMax.setText("Max: $"+String.valueOf(maxValue * 5));
                }
                MainFunctions.putPref("filter_price_high", String.valueOf(maxValue * 5), getApplicationContext());
            }
        });

        // Price Bar to Layout
        ViewGroup layoutPrice = (ViewGroup) findViewById(R.id.range_seek_bar_container_price);
        // The bar is built in code and not in the layout, so it appears only once it is added to
        // this container.
        layoutPrice.addView(seekBarPrice);
		
        // Date Filter
		txtDateMin = (TextView) findViewById(R.id.filter_title_date_min);
		// Dates are stored as plain day counts with no scaling, so the slider step equals the
		// stored number: 0 reads "Today" and 3 reads "3 Days".
		String filter_date_low  = MainFunctions.getPref("filter_date_low",getApplicationContext());
		Integer int_date_low = Integer.parseInt(filter_date_low);
		if(int_date_low == 0){
			txtDateMin.setText("Today");
		}else{
			txtDateMin.setText(filter_date_low+" Days");
		}
		txtDateMax  = (TextView) findViewById(R.id.filter_title_date_max);
		String filter_date_high  = MainFunctions.getPref("filter_date_high",getApplicationContext());
		// Like the price keys, this string must parse as an integer or onCreate throws.
		Integer int_date_high = Integer.parseInt(filter_date_high);
		if(int_date_high == 0){
			txtDateMax.setText("Today");
		}else{
			txtDateMax.setText(filter_date_high+" Days");
		}

        // Date Seeker Bar
		RangeSeekBar<Integer> seekBarDate = new RangeSeekBar<Integer>(0, 7, this);
        seekBarDate.setSelectedMinValue(int_date_low);
        seekBarDate.setSelectedMaxValue(int_date_high);
        seekBarDate.setNotifyWhileDragging(true);
        seekBarDate.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,Integer maxValue) {
                // handle changed range values
                if(minValue == 0){
                	txtDateMin.setText("Today");
                }else{
                	txtDateMin.setText(minValue +" Days");	
                }
                // The day count is saved as is, for example step 5 stores "5" and shows "5 Days".
                MainFunctions.putPref("filter_date_low", String.valueOf(minValue), getApplicationContext());

                if(maxValue == 0){
                	txtDateMax.setText("Today");
                }else{
                	txtDateMax.setText(maxValue +" Days");	
                }
                // Both date keys are written on every callback, as with price.
                MainFunctions.putPref("filter_date_high", String.valueOf(maxValue), getApplicationContext());
            }
        });

        // Date Bar to Layout
        ViewGroup layoutDate = (ViewGroup) findViewById(R.id.range_seek_bar_container_date);
        layoutDate.addView(seekBarDate);
        
		// Distance Filter
		txtDistanceMin = (TextView) findViewById(R.id.filter_title_distance_min);
		// Distance is read from the keys filter_dist_low and filter_dist_high in miles and uses
		// 5-mile steps like price, so "25" becomes step 5.
		String filter_distance_low  = MainFunctions.getPref("filter_dist_low",getApplicationContext());
		Integer int_distance_low = Integer.parseInt(filter_distance_low)/5;
		// Step 0 shows Nearby and step 10 (10 × 5 = 50 miles, the top) shows 50+ mi; other steps
		// show the stored miles unchanged.
		if(int_distance_low == 0){
			txtDistanceMin.setText("Min: Nearby");
		}else if(int_distance_low == 10){
			txtDistanceMin.setText("Min: 50+ mi");
		}else{
			txtDistanceMin.setText("Min: "+filter_distance_low+" mi");
		}
		txtDistanceMax  = (TextView) findViewById(R.id.filter_title_distance_max);
		String filter_distance_high  = MainFunctions.getPref("filter_dist_high",getApplicationContext());
		Integer int_distance_high = Integer.parseInt(filter_distance_high)/5;
		if(int_distance_high == 0){
			txtDistanceMax.setText("Max: Nearby");
		}else if(int_distance_high == 10){
			txtDistanceMax.setText("Max: 50+ mi");
		}else{
			txtDistanceMax.setText("Max: "+filter_distance_high+" mi");
		}

        // Distance Seeker Bar
		RangeSeekBar<Integer> seekBarDistance = new RangeSeekBar<Integer>(0, 10, this);
        seekBarDistance.setSelectedMinValue(int_distance_low);
        seekBarDistance.setSelectedMaxValue(int_distance_high);
        seekBarDistance.setNotifyWhileDragging(true);
        seekBarDistance.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue,Integer maxValue) {
                // handle changed range values
                if(minValue == 0){
                	txtDistanceMin.setText("Min: Nearby");
                }else if(minValue == 10){
                	txtDistanceMin.setText("Min: 50+ mi");
                }else{
                	txtDistanceMin.setText("Min: "+String.valueOf(minValue * 5) + " mi");	
                }
                MainFunctions.putPref("filter_dist_low", String.valueOf(minValue * 5), getApplicationContext());
                
                if(maxValue == 0){
                	txtDistanceMax.setText("Max: Nearby");
                }else if(maxValue == 10){
                	txtDistanceMax.setText("Max: 50+ mi");
                }else{
                	txtDistanceMax.setText("Max: "+String.valueOf(maxValue * 5) + " mi");
                }
                // Both distance keys are rewritten on each callback, so they stay a pair.
                MainFunctions.putPref("filter_dist_high", String.valueOf(maxValue * 5), getApplicationContext());
            }
        });

        // Distance Bar to Layout
        ViewGroup layoutDistance = (ViewGroup) findViewById(R.id.range_seek_bar_container_distance);
        layoutDistance.addView(seekBarDistance); 
        
        // Sort option
        btnSortDist = (Button)findViewById(R.id.filter_btn_dist);
        btnSortPrice = (Button)findViewById(R.id.filter_btn_price);
        btnSortName = (Button)findViewById(R.id.filter_btn_name);
        // All three buttons are first reset to the unselected look, so at most one is highlighted
        // by the checks below.
        btnSortDist.setBackgroundResource(R.color.sort_edges_not_select);
        btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_blue));
        btnSortPrice.setBackgroundResource(R.color.sort_edges_not_select);
        btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_blue));
        btnSortName.setBackgroundResource(R.color.sort_edges_not_select);
        btnSortName.setTextColor(getResources().getColor(R.color.ah_light_blue));
        
        // The comparison ignores case; a value other than dist, price or name leaves all three
        // buttons unselected.
        String filter_sort  = MainFunctions.getPref("filter_sort",getApplicationContext());
        if(filter_sort.equalsIgnoreCase("dist")){
        	btnSortDist.setBackgroundResource(R.color.sort_edges_select);
        	btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_gray));
        }else if(filter_sort.equalsIgnoreCase("price")){
        	btnSortPrice.setBackgroundResource(R.color.sort_edges_select);
        	btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_gray));
        }else if(filter_sort.equalsIgnoreCase("name")){
        	btnSortName.setBackgroundResource(R.color.sort_edges_select);
        	btnSortName.setTextColor(getResources().getColor(R.color.ah_light_gray));
        }
        
        // Category option
        txtCat1 = (TextView)findViewById(R.id.filter_tv_1);
        imgCat1 = (ImageView)findViewById(R.id.filter_img_1_check);
        txtCat2 = (TextView)findViewById(R.id.filter_tv_2);
        imgCat2 = (ImageView)findViewById(R.id.filter_img_2_check);
        txtCat3 = (TextView)findViewById(R.id.filter_tv_3);
        imgCat3 = (ImageView)findViewById(R.id.filter_img_3_check);
        txtCat4 = (TextView)findViewById(R.id.filter_tv_4);
        imgCat4 = (ImageView)findViewById(R.id.filter_img_4_check);
        txtCat5 = (TextView)findViewById(R.id.filter_tv_5);
        imgCat5 = (ImageView)findViewById(R.id.filter_img_5_check);
        txtCat6 = (TextView)findViewById(R.id.filter_tv_6);
        imgCat6 = (ImageView)findViewById(R.id.filter_img_6_check);
        txtCat7 = (TextView)findViewById(R.id.filter_tv_7);
        imgCat7 = (ImageView)findViewById(R.id.filter_img_7_check);
        txtCat8 = (TextView)findViewById(R.id.filter_tv_8);
        imgCat8 = (ImageView)findViewById(R.id.filter_img_8_check);
        txtCat9 = (TextView)findViewById(R.id.filter_tv_9);
        imgCat9 = (ImageView)findViewById(R.id.filter_img_9_check);

        // A category counts as on only when its key holds "True" in any case; anything else,
        // including the empty string the click methods write, shows it as off with dark gray text
        // and the uncheck image.
        String filter_cat_1  = MainFunctions.getPref("filter_cat_1",getApplicationContext());
        if(filter_cat_1.equalsIgnoreCase("True")){
        	txtCat1.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat1.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat1.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat1.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_2  = MainFunctions.getPref("filter_cat_2",getApplicationContext());
        if(filter_cat_2.equalsIgnoreCase("True")){
        	txtCat2.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat2.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat2.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat2.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_3  = MainFunctions.getPref("filter_cat_3",getApplicationContext());
        if(filter_cat_3.equalsIgnoreCase("True")){
        	txtCat3.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat3.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat3.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat3.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_4  = MainFunctions.getPref("filter_cat_4",getApplicationContext());
        if(filter_cat_4.equalsIgnoreCase("True")){
        	txtCat4.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat4.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat4.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat4.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_5  = MainFunctions.getPref("filter_cat_5",getApplicationContext());
        if(filter_cat_5.equalsIgnoreCase("True")){
        	txtCat5.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat5.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat5.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat5.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_6  = MainFunctions.getPref("filter_cat_6",getApplicationContext());
        if(filter_cat_6.equalsIgnoreCase("True")){
        	txtCat6.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat6.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat6.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat6.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_7  = MainFunctions.getPref("filter_cat_7",getApplicationContext());
        if(filter_cat_7.equalsIgnoreCase("True")){
        	txtCat7.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat7.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat7.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat7.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_8  = MainFunctions.getPref("filter_cat_8",getApplicationContext());
        if(filter_cat_8.equalsIgnoreCase("True")){
        	txtCat8.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat8.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat8.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat8.setImageResource(R.drawable.filteruncheck);
        }
        
        String filter_cat_9  = MainFunctions.getPref("filter_cat_9",getApplicationContext());
        if(filter_cat_9.equalsIgnoreCase("True")){
        	txtCat9.setTextColor(getResources().getColor(R.color.ah_light_blue));
        	imgCat9.setImageResource(R.drawable.filtercheck);
        }else{
        	txtCat9.setTextColor(getResources().getColor(R.color.ah_dark_gray));
        	imgCat9.setImageResource(R.drawable.filteruncheck);
        }
	}
	
	/**
	 * Public with one View argument, the form Android needs for a handler named in a layout's
	 * onClick attribute. Highlights distance, resets the other two buttons, then saves "dist", the
	 * value onCreate matches.
	 */
	public void onClickSortDistance(View v) {
		btnSortDist.setBackgroundResource(R.color.sort_edges_select);
    	btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_gray));
		btnSortPrice.setBackgroundResource(R.color.sort_edges_not_select);
    	btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_blue));		
		btnSortName.setBackgroundResource(R.color.sort_edges_not_select);
    	btnSortName.setTextColor(getResources().getColor(R.color.ah_light_blue));
    	
    	MainFunctions.putPref("filter_sort", "dist", getApplicationContext());
	}
	
	/**
	 * Same pattern as onClickSortDistance: highlights price, resets the other two buttons and
	 * saves "price".
	 */
	public void onClickSortPrice(View v) {
		btnSortPrice.setBackgroundResource(R.color.sort_edges_select);
    	btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_gray));
		btnSortDist.setBackgroundResource(R.color.sort_edges_not_select);
    	btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_blue));		
		btnSortName.setBackgroundResource(R.color.sort_edges_not_select);
    	btnSortName.setTextColor(getResources().getColor(R.color.ah_light_blue));
    	
    	MainFunctions.putPref("filter_sort", "price", getApplicationContext());
	}
	
	/**
	 * Highlights name, resets distance and price, and saves "name".
	 */
	public void onClickSortName(View v) {
		btnSortName.setBackgroundResource(R.color.sort_edges_select);
    	btnSortName.setTextColor(getResources().getColor(R.color.ah_light_gray));
		btnSortDist.setBackgroundResource(R.color.sort_edges_not_select);
    	btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_blue));		
		btnSortPrice.setBackgroundResource(R.color.sort_edges_not_select);
    	btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_blue));
    	
    	MainFunctions.putPref("filter_sort", "name", getApplicationContext());
	}
	
	/**
	 * The toggle reads the stored value, not the view's look, so the preference decides the new
	 * state: "True" becomes "" with gray text and the uncheck image, and anything else becomes
	 * "True" with blue text and the check image.
	 */
	public void onClickCat1(View v) {
		String filter_cat_1  = MainFunctions.getPref("filter_cat_1",getApplicationContext());
		if(filter_cat_1.equalsIgnoreCase("True")){
			txtCat1.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat1.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_1", "", getApplicationContext());

		}else{
			txtCat1.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat1.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_1", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle as onClickCat1, applied to key filter_cat_2 and its row.
	 */
	public void onClickCat2(View v) {
		String filter_cat_2  = MainFunctions.getPref("filter_cat_2",getApplicationContext());
		if(filter_cat_2.equalsIgnoreCase("True")){
			txtCat2.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat2.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_2", "", getApplicationContext());
		}else{
			txtCat2.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat2.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_2", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_3 and its label and image.
	 */
	public void onClickCat3(View v) {
		String filter_cat_3  = MainFunctions.getPref("filter_cat_3",getApplicationContext());
		if(filter_cat_3.equalsIgnoreCase("True")){
			txtCat3.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat3.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_3", "", getApplicationContext());
		}else{
			txtCat3.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat3.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_3", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_4.
	 */
	public void onClickCat4(View v) {
		String filter_cat_4  = MainFunctions.getPref("filter_cat_4",getApplicationContext());
		if(filter_cat_4.equalsIgnoreCase("True")){
			txtCat4.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat4.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_4", "", getApplicationContext());
		}else{
			txtCat4.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat4.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_4", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_5.
	 */
	public void onClickCat5(View v) {
		String filter_cat_5  = MainFunctions.getPref("filter_cat_5",getApplicationContext());
		if(filter_cat_5.equalsIgnoreCase("True")){
			txtCat5.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat5.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_5", "", getApplicationContext());
		}else{
			txtCat5.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat5.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_5", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_6.
	 */
	public void onClickCat6(View v) {
		String filter_cat_6  = MainFunctions.getPref("filter_cat_6",getApplicationContext());
		if(filter_cat_6.equalsIgnoreCase("True")){
			txtCat6.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat6.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_6", "", getApplicationContext());
		}else{
			txtCat6.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat6.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_6", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_7.
	 */
	public void onClickCat7(View v) {
		String filter_cat_7  = MainFunctions.getPref("filter_cat_7",getApplicationContext());
		if(filter_cat_7.equalsIgnoreCase("True")){
			txtCat7.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat7.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_7", "", getApplicationContext());
		}else{
			txtCat7.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat7.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_7", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_8.
	 */
	public void onClickCat8(View v) {
		String filter_cat_8  = MainFunctions.getPref("filter_cat_8",getApplicationContext());
		if(filter_cat_8.equalsIgnoreCase("True")){
			txtCat8.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat8.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_8", "", getApplicationContext());
		}else{
			txtCat8.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat8.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_8", "True", getApplicationContext());
		}
	}
	
	/**
	 * The same toggle for filter_cat_9, the last row; each of the nine methods touches only its
	 * own key and views.
	 */
	public void onClickCat9(View v) {
		String filter_cat_9  = MainFunctions.getPref("filter_cat_9",getApplicationContext());
		if(filter_cat_9.equalsIgnoreCase("True")){
			txtCat9.setTextColor(getResources().getColor(R.color.ah_dark_gray));
	    	imgCat9.setImageResource(R.drawable.filteruncheck);
    		MainFunctions.putPref("filter_cat_9", "", getApplicationContext());
		}else{
			txtCat9.setTextColor(getResources().getColor(R.color.ah_light_blue));
	    	imgCat9.setImageResource(R.drawable.filtercheck);
    		MainFunctions.putPref("filter_cat_9", "True", getApplicationContext());
		}
	}
	
	/**
	 * Calls the superclass back handling directly, so it acts like the system back key; nothing
	 * has to be saved first because every change is already stored.
	 */
	public void onClickReturn(View v) {
        super.onBackPressed();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so the analytics library gets a start and a
        // stop for each visible period of this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Adds nothing; the menu stays as inflated.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here; Home/Up closes the activity.
		boolean handled = false;
		switch (item.getItemId()) {
		// Home/Up only closes this activity; closing loses no filter because each one was written
		// when it changed.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			// Any other item goes to the superclass, whose result is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	
}
