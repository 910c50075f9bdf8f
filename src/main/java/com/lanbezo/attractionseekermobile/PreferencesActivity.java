/*
 * Lets the user view and change the stored search filters: price, date and distance ranges on
 * three RangeSeekBar sliders, a sort order picked from three buttons, and nine on/off categories.
 * onCreate reads each stored string with MainFunctions.getPref, turns it into slider positions and
 * label text, and attaches listeners that write new values back with MainFunctions.putPref as the
 * user drags. The public click methods keep the button and checkmark colors in step with the
 * stored values. Price and distance are stored as five times the slider position, while date is
 * stored as the position itself. Changes are saved as they happen, so leaving by the return button
 * or the up arrow needs no extra save step.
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

public class PreferencesActivity extends ActionBarActivity {

	/**
	 * Created in onCreate on the main thread, so it is bound to that thread's looper. Because it
	 * is static, all instances share it, and each onCreate replaces it.
	 */
	private static Handler handler;
	private Tracker mTracker;
	private ProgressDialog progressDialog;
	int serverResponseCode = 0;
	
	/**
	 * The shown code only ever highlights one of these at a time, the one matching the stored
	 * preferences_sort value of dist, price or name. If the stored value matches none of them, all
	 * three stay unhighlighted.
	 */
	private Button btnSortDist, btnSortPrice, btnSortName;
	/**
	 * Checkmark images, where image n goes with txtCatn and the preference key preferences_cat_n.
	 */
	private ImageView imgCat1, imgCat2, imgCat3, imgCat4, imgCat5, 
						imgCat6, imgCat7, imgCat8, imgCat9;
	private TextView txtCat1, txtCat2, txtCat3, txtCat4, txtCat5, 
					txtCat6, txtCat7, txtCat8, txtCat9;
	
	/**
	 * Labels above the three sliders; the slider listeners rewrite them on every change, including
	 * mid-drag.
	 */
	private TextView txtPriceMin, txtPriceMax, 
					txtDateMin, txtDateMax, 
					txtDistanceMin, txtDistanceMax;
	
	private Attraction attraction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Routes uncaught exceptions from every thread to ExceptionHandler, including main-thread
		// ones such as a parseInt failure further down in this method.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		
		setContentView(R.layout.activity_preferences);
		
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);
		
		// The up arrow set here reaches onOptionsItemSelected as android.R.id.home, which finishes
		// the activity.
		getSupportActionBar().setTitle("Preferences");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		handler = new Handler();
		
		txtPriceMin = (TextView)findViewById(R.id.preferences_title_price_min);
		// The stored price is in dollars and must be a decimal string, because parseInt throws on
		// anything else, including an empty string.
		String preferences_price_low = MainFunctions.getPref("preferences_price_low", getApplicationContext());
		// Integer division turns dollars into slider positions of $5 each. For example, "35" gives
		// 7, "200" gives 40, and "37" also gives 7, so the slider sits at $35 while the label
		// below shows the stored $37.
		Integer int_price_low = Integer.parseInt(preferences_price_low) / 5;
		if (int_price_low == 0) {
			txtPriceMin.setText("Min: Free");
		}
		else if (int_price_low == 40) {
			txtPriceMin.setText("Min: $200+");
		}
		else {
			// Positions 1 to 39 show the stored string, not position times 5, so an unrounded
			// stored value is displayed as is.
			txtPriceMin.setText("Min: $" + preferences_price_low);
		}
		
		txtPriceMax = (TextView)findViewById(R.id.preferences_title_price_max);
		String preferences_price_high = MainFunctions.getPref("preferences_price_high", getApplicationContext());
		Integer int_price_high = Integer.parseInt(preferences_price_high) / 5;
		if (int_price_high == 0) {
			txtPriceMax.setText("Max: Free");
		}
		else if (int_price_high == 40) {
			txtPriceMax.setText("Max: $200+");
		}
		else {
			txtPriceMax.setText("Max: $" + preferences_price_high);
		}
		
		// Positions 0 to 40 at $5 each cover $0 to $200, and the top position stands for $200 or
		// more.
		RangeSeekBar<Integer> seekBarPrice = new RangeSeekBar<Integer>(0, 40, PreferencesActivity.this);
		seekBarPrice.setSelectedMinValue(int_price_low);
		seekBarPrice.setSelectedMaxValue(int_price_high);
		// The listener fires on each step of a drag, not only on release, so the labels track the
		// thumb and a preference write happens for every step.
		seekBarPrice.setNotifyWhileDragging(true);
		seekBarPrice.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(
					RangeSeekBar<?> bar, 
					Integer minValue, 
					Integer maxValue) {
				// The listener receives slider positions, so the 0 and 40 special cases are tested
				// before scaling. For example, position 7 shows "Min: $35", and position 40 shows
				// "$200+" while still storing "200".
				if (minValue == 0) {
					txtPriceMin.setText("Min: Free");
				}
				else if (minValue == 40) {
					txtPriceMin.setText("Min: $200+");
				}
				else {
					txtPriceMin.setText("Min: $" + String.valueOf((minValue * 5)));
				}
				
				// The price is stored in dollars (position × 5) so that the division by 5 in
				// onCreate gives back the same position on the next visit.
				MainFunctions.putPref("preferences_price_low", String.valueOf((minValue * 5)), getApplicationContext());
				
				if (maxValue == 0) {
					txtPriceMax.setText("Max: Free");
				}
				else if (maxValue == 40) {
					txtPriceMax.setText("Max: $200+");
				}
				else {
					txtPriceMax.setText("Max: $" + String.valueOf((maxValue * 5)));
				}
				
				// Both ends are written on every callback, even when only one thumb moved.
				MainFunctions.putPref("preferences_price_high", String.valueOf((maxValue * 5)), getApplicationContext());
			}
		});
		// The sliders are built in code, not in the layout, and added to placeholder containers;
		// without addView they would never appear.
		ViewGroup layoutPrice = (ViewGroup) findViewById(R.id.range_seek_bar_container_price);
		layoutPrice.addView(seekBarPrice);
		
		txtDateMin = (TextView)findViewById(R.id.preferences_title_date_min);
		String preferences_date_low = MainFunctions.getPref("preferences_date_low", getApplicationContext());
		// Date values are stored unscaled, as a count of days, where 0 means today and 7 is the
		// limit of the slider below.
		Integer int_date_low = Integer.parseInt(preferences_date_low);
		if (int_date_low == 0) {
			txtDateMin.setText("Today");
		}
		else {
			// Uses the stored string directly, so "1" shows as "1 Days".
			txtDateMin.setText(preferences_date_low + " Days");
		}
		
		txtDateMax = (TextView)findViewById(R.id.preferences_title_date_max);
		String preferences_date_high = MainFunctions.getPref("preferences_date_high", getApplicationContext());
		Integer int_date_high = Integer.parseInt(preferences_date_high);
		if (int_date_high == 0) {
			txtDateMax.setText("Today");
		}
		else {
			txtDateMax.setText(preferences_date_high + " Days");
		}
		
		// One position per day, from today (0) to seven days out.
		RangeSeekBar<Integer> seekBarDate = new RangeSeekBar<Integer>(0, 7, PreferencesActivity.this);
		seekBarDate.setSelectedMinValue(int_date_low);
		seekBarDate.setSelectedMaxValue(int_date_high);
		seekBarDate.setNotifyWhileDragging(true);
		seekBarDate.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(
					RangeSeekBar<?> bar, 
					Integer minValue, 
					Integer maxValue) {
				if (minValue == 0) {
					txtDateMin.setText("Today");
				}
				else {
					txtDateMin.setText(minValue + " Days");
				}
				
				// The date is written unscaled, unlike price and distance, so onCreate parses it
				// without dividing.
				MainFunctions.putPref("preferences_date_low", String.valueOf(minValue), getApplicationContext());
				
				if (maxValue == 0) {
					txtDateMax.setText("Today");
				}
				else {
					txtDateMax.setText(maxValue + " Days");
				}
				
				MainFunctions.putPref("preferences_date_high", String.valueOf(maxValue), getApplicationContext());
			}
		});
		ViewGroup layoutDate = (ViewGroup) findViewById(R.id.range_seek_bar_container_date);
		layoutDate.addView(seekBarDate);
		
		txtDistanceMin = (TextView)findViewById(R.id.preferences_title_distance_min);
		String preferences_distance_low = MainFunctions.getPref("preferences_dist_low", getApplicationContext());
		// The distance is stored in miles and divided into 5-mile positions from 0 to 10. For
		// example, "25" gives 5 and shows "Min: 25 mi", "50" gives 10 and shows "50+ mi", and "3"
		// gives 0 and shows "Nearby".
		Integer int_distance_low = Integer.parseInt(preferences_distance_low) / 5;
		if (int_distance_low == 0) {
			txtDistanceMin.setText("Min: Nearby");
		}
		else if (int_distance_low == 10) {
			txtDistanceMin.setText("Min: 50+ mi");
		}
		else {
			txtDistanceMin.setText("Min: " + preferences_distance_low + " mi");
		}
		
		txtDistanceMax = (TextView)findViewById(R.id.preferences_title_distance_max);
		String preferences_distance_high = MainFunctions.getPref("preferences_dist_high", getApplicationContext());
		Integer int_distance_high = Integer.parseInt(preferences_distance_high) / 5;
		if (int_distance_high == 0) {
			txtDistanceMax.setText("Max: Nearby");
		}
		else if (int_distance_high == 10) {
			txtDistanceMax.setText("Max: 50+ mi");
		}
		else {
			txtDistanceMax.setText("Max: " + preferences_distance_high + " mi");
		}
		
		// Positions 0 to 10 at 5 miles each cover 0 to 50 miles, and the top position stands for
		// 50 or more.
		RangeSeekBar<Integer> seekBarDistance = new RangeSeekBar<Integer>(0, 10, PreferencesActivity.this);
		seekBarDistance.setSelectedMinValue(int_distance_low);
		seekBarDistance.setSelectedMaxValue(int_distance_high);
		seekBarDistance.setNotifyWhileDragging(true);
		seekBarDistance.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(
					RangeSeekBar<?> bar, 
					Integer minValue, 
					Integer maxValue) {
				// As with price, positions are checked before scaling. For example, position 4
				// shows "Min: 20 mi" and stores "20".
				if (minValue == 0) {
					txtDistanceMin.setText("Min: Nearby");
				}
				else if (minValue == 10) {
					txtDistanceMin.setText("Min: 50+ mi");
				}
				else {
					txtDistanceMin.setText("Min: " + String.valueOf((minValue * 5)) + " mi");
				}
				
				MainFunctions.putPref("preferences_dist_low", String.valueOf((minValue * 5)), getApplicationContext());
				
				if (maxValue == 0) {
					txtDistanceMax.setText("Max: Nearby");
				}
				else if (maxValue == 10) {
					txtDistanceMax.setText("Max: 50+ mi");
				}
				else {
					txtDistanceMax.setText("Max: " + String.valueOf((maxValue * 5)) + " mi");
				}
				
				// Stored in miles so that onCreate's division by 5 restores the same position.
				MainFunctions.putPref("preferences_dist_high", String.valueOf((maxValue * 5)), getApplicationContext());
			}
		});
		ViewGroup layoutDistance = (ViewGroup) findViewById(R.id.range_seek_bar_container_distance);
		layoutDistance.addView(seekBarDistance);

		btnSortDist = (Button) findViewById(R.id.preferences_btn_dist);
		btnSortPrice = (Button) findViewById(R.id.preferences_btn_price);
		btnSortName = (Button) findViewById(R.id.preferences_btn_name);

		// Start with all sort buttons unselected
		btnSortDist.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_blue));
		btnSortPrice.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_blue));
		btnSortName.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortName.setTextColor(getResources().getColor(R.color.ah_light_blue));
		
		// The match ignores case, and only the three literal values the sort click methods write
		// are recognized.
		String filter_sort = MainFunctions.getPref("preferences_sort", getApplicationContext());
		if (filter_sort.equalsIgnoreCase("dist")) {
			btnSortDist.setBackgroundResource(R.color.sort_edges_select);
			btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_gray));
		}
		else if (filter_sort.equalsIgnoreCase("price")) {
			btnSortPrice.setBackgroundResource(R.color.sort_edges_select);
			btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_gray));
		}
		else if (filter_sort.equalsIgnoreCase("name")) {
			btnSortName.setBackgroundResource(R.color.sort_edges_select);
			btnSortName.setTextColor(getResources().getColor(R.color.ah_light_gray));
		}
		
		// Each category's text and check image are looked up as a pair so that the click methods
		// can restyle both together.
		txtCat1 = (TextView)findViewById(R.id.preferences_tv_1);
		imgCat1 = (ImageView)findViewById(R.id.preferences_img_1_check);
		txtCat2 = (TextView)findViewById(R.id.preferences_tv_2);
		imgCat2 = (ImageView)findViewById(R.id.preferences_img_2_check);
		txtCat3 = (TextView)findViewById(R.id.preferences_tv_3);
		imgCat3 = (ImageView)findViewById(R.id.preferences_img_3_check);
		txtCat4 = (TextView)findViewById(R.id.preferences_tv_4);
		imgCat4 = (ImageView)findViewById(R.id.preferences_img_4_check);
		txtCat5 = (TextView)findViewById(R.id.preferences_tv_5);
		imgCat5 = (ImageView)findViewById(R.id.preferences_img_5_check);
		txtCat6 = (TextView)findViewById(R.id.preferences_tv_6);
		imgCat6 = (ImageView)findViewById(R.id.preferences_img_6_check);
		txtCat7 = (TextView)findViewById(R.id.preferences_tv_7);
		imgCat7 = (ImageView)findViewById(R.id.preferences_img_7_check);
		txtCat8 = (TextView)findViewById(R.id.preferences_tv_8);
		imgCat8 = (ImageView)findViewById(R.id.preferences_img_8_check);
		txtCat9 = (TextView)findViewById(R.id.preferences_tv_9);
		imgCat9 = (ImageView)findViewById(R.id.preferences_img_9_check);
		
		// Only the string "True", in any case, counts as checked. Anything else, including the
		// empty string that the uncheck path writes, shows as unchecked.
		String preferences_cat_1 = MainFunctions.getPref("preferences_cat_1", getApplicationContext());
		if (preferences_cat_1.equalsIgnoreCase("True")) 
		{
			txtCat1.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat1.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat1.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat1.setImageResource(R.drawable.filteruncheck);
		}

		String preferences_cat_2 = MainFunctions.getPref("preferences_cat_2", getApplicationContext());
		if (preferences_cat_2.equalsIgnoreCase("True")) 
		{
			txtCat2.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat2.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat2.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat2.setImageResource(R.drawable.filteruncheck);
		}
		
		String preferences_cat_3 = MainFunctions.getPref("preferences_cat_3", getApplicationContext());
		if (preferences_cat_3.equalsIgnoreCase("True")) 
		{
			txtCat3.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat3.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat3.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat3.setImageResource(R.drawable.filteruncheck);
		}

		String preferences_cat_4 = MainFunctions.getPref("preferences_cat_4", getApplicationContext());
		if (preferences_cat_4.equalsIgnoreCase("True")) 
		{
			txtCat4.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat4.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat4.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat4.setImageResource(R.drawable.filteruncheck);
		}

		String preferences_cat_5 = MainFunctions.getPref("preferences_cat_5", getApplicationContext());
		if (preferences_cat_5.equalsIgnoreCase("True")) 
		{
			txtCat5.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat5.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat5.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat5.setImageResource(R.drawable.filteruncheck);
		}

		String preferences_cat_6 = MainFunctions.getPref("preferences_cat_6", getApplicationContext());
		if (preferences_cat_6.equalsIgnoreCase("True")) 
		{
			txtCat6.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat6.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat6.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat6.setImageResource(R.drawable.filteruncheck);
		}

		String preferences_cat_7 = MainFunctions.getPref("preferences_cat_7", getApplicationContext());
		if (preferences_cat_7.equalsIgnoreCase("True")) 
		{
			txtCat7.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat7.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat7.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat7.setImageResource(R.drawable.filteruncheck);
		}

		String preferences_cat_8 = MainFunctions.getPref("preferences_cat_8", getApplicationContext());
		if (preferences_cat_8.equalsIgnoreCase("True")) 
		{
			txtCat8.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat8.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat8.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat8.setImageResource(R.drawable.filteruncheck);
		}
		
		String preferences_cat_9 = MainFunctions.getPref("preferences_cat_9", getApplicationContext());
		if (preferences_cat_9.equalsIgnoreCase("True")) 
		{
			txtCat9.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat9.setImageResource(R.drawable.filtercheck);
		}
		else
		{
			txtCat9.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat9.setImageResource(R.drawable.filteruncheck);
		}
	}
	
	/**
	 * Sets all three buttons rather than only the previous one, so the display is right whatever
	 * was highlighted before. The stored "dist" is the value onCreate compares against.
	 */
	public void onClickSortDistance(View v) {
		btnSortDist.setBackgroundResource(R.color.sort_edges_select);
		btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_gray));
		btnSortPrice.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_blue));
		btnSortName.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortName.setTextColor(getResources().getColor(R.color.ah_light_blue));
		MainFunctions.putPref("preferences_sort", "dist", getApplicationContext());
	}
	
	/**
	 * Same pattern as onClickSortDistance, with price highlighted and "price" stored.
	 */
	public void onClickSortPrice(View v) {
		btnSortPrice.setBackgroundResource(R.color.sort_edges_select);
		btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_gray));
		btnSortDist.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_blue));
		btnSortName.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortName.setTextColor(getResources().getColor(R.color.ah_light_blue));
		MainFunctions.putPref("preferences_sort", "price", getApplicationContext());
	}

	/**
	 * Same pattern again, with name highlighted and "name" stored.
	 */
	public void onClickSortName(View v) {
		btnSortName.setBackgroundResource(R.color.sort_edges_select);
		btnSortName.setTextColor(getResources().getColor(R.color.ah_light_gray));
		btnSortDist.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortDist.setTextColor(getResources().getColor(R.color.ah_light_blue));
		btnSortPrice.setBackgroundResource(R.color.sort_edges_not_select);
		btnSortPrice.setTextColor(getResources().getColor(R.color.ah_light_blue));
		MainFunctions.putPref("preferences_sort", "name", getApplicationContext());
	}

	/**
	 * The toggle branches on the stored value, not on the view's look, so each click flips the
	 * preference, and the view follows it. Unchecking writes an empty string instead of removing
	 * the key, which onCreate reads as unchecked.
	 */
	public void onClickCat1(View v) {
		if (MainFunctions.getPref("preferences_cat_1", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat1.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat1.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_1", "", getApplicationContext());
		}
		else {
			txtCat1.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat1.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_1", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same stored-value toggle as onClickCat1, applied to category 2 and its key.
	 */
	public void onClickCat2(View v) {
		if (MainFunctions.getPref("preferences_cat_2", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat2.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat2.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_2", "", getApplicationContext());
		}
		else {
			txtCat2.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat2.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_2", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 3, switching between the "True" and empty stored values.
	 */
	public void onClickCat3(View v) {
		if (MainFunctions.getPref("preferences_cat_3", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat3.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat3.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_3", "", getApplicationContext());
		}
		else {
			txtCat3.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat3.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_3", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 4.
	 */
	public void onClickCat4(View v) {
		if (MainFunctions.getPref("preferences_cat_4", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat4.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat4.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_4", "", getApplicationContext());
		}
		else {
			txtCat4.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat4.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_4", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 5.
	 */
	public void onClickCat5(View v) {
		if (MainFunctions.getPref("preferences_cat_5", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat5.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat5.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_5", "", getApplicationContext());
		}
		else {
			txtCat5.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat5.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_5", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 6.
	 */
	public void onClickCat6(View v) {
		if (MainFunctions.getPref("preferences_cat_6", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat6.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat6.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_6", "", getApplicationContext());
		}
		else {
			txtCat6.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat6.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_6", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 7.
	 */
	public void onClickCat7(View v) {
		if (MainFunctions.getPref("preferences_cat_7", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat7.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat7.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_7", "", getApplicationContext());
		}
		else {
			txtCat7.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat7.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_7", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 8.
	 */
	public void onClickCat8(View v) {
		if (MainFunctions.getPref("preferences_cat_8", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat8.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat8.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_8", "", getApplicationContext());
		}
		else {
			txtCat8.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat8.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_8", "True", getApplicationContext());
		}
	}
	
	/**
	 * Same toggle for category 9, the last of the nine keys that onCreate reads.
	 */
	public void onClickCat9(View v) {
		if (MainFunctions.getPref("preferences_cat_9", getApplicationContext()).equalsIgnoreCase("True")) {
			txtCat9.setTextColor(getResources().getColor(R.color.ah_dark_gray));
			imgCat9.setImageResource(R.drawable.filteruncheck);
			MainFunctions.putPref("preferences_cat_9", "", getApplicationContext());
		}
		else {
			txtCat9.setTextColor(getResources().getColor(R.color.ah_light_blue));
			imgCat9.setImageResource(R.drawable.filtercheck);
			MainFunctions.putPref("preferences_cat_9", "True", getApplicationContext());
		}
	}
	
	public void onClickReturn(View v) {
		// Uses the default back handling. All choices were already written by the listeners and
		// click methods, so nothing needs saving before leaving.
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so that analytics sees this screen's visible
		// span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first ensures that only the items from menu_blank are shown, whatever was in
		// the menu before.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closes the screen the same way as the return button, and the preferences are already
			// stored by this point.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
