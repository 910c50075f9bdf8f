/*
 * onCreate only builds the screen and reads the member id; onResume then chooses between the empty
 * state and a fresh fetch each time. getDataFeed posts to the profile feed on a new thread, parses
 * the answer with XMLParser and hands the list to the UI thread, where the first record fills the
 * photo and the rows. Each row label is stored at the row's position, so onItemClick can map a
 * position back to its label. An empty id or "0", an empty or unparsable answer, or a connection
 * failure all end in quitListView.
 */
package com.lanbezo.attractionseekermobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Member_Button;
import com.lanbezo.attractionseekermobile.Adapter.Item_Member_Description;
import com.lanbezo.attractionseekermobile.Adapter.Item_Member_Name;
import com.lanbezo.attractionseekermobile.Adapter.Item_Member_Stats;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.Handler.XMLParser;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The profile of the member passed in "memberID": photo, name, description, the counts of the
 * member's lists (a count row opens that list), and the pages to edit the profile and the password.
 */
public class MemberProfileActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Read once from the intent; may be null, which onResume treats like an empty id.
	 */
	private String memberID;
	/**
	 * Assigned only on the UI thread, where populateListView reads it.
	 */
	private ArrayList<Attraction> attractions;
	/**
	 * Row labels by position, cleared and refilled by each populateListView.
	 */
	private ArrayList<String> arryBasicName = new ArrayList<String>();
	/**
	 * Static and replaced by each onCreate, which runs on the UI thread, so posts land there.
	 */
	private static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_memberprofile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Profile");

		memberID = getIntent().getStringExtra("memberID");
		handler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return, so an edited profile shows at once.
		if (memberID == null || memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0"))
			quitListView();
		else
			getDataFeed();
	}

	public void getDataFeed() {
		// Each call starts its own thread, so each return to the screen sends another request.
		new Thread(new Runnable() {
			public void run() {
				try {
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					DefaultHttpClient httpClient = new DefaultHttpClient();
					BasicHttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					// The URL joins the data URL preference, the profile page, the shared query
					// string and the member id.
					HttpResponse httpResponse = httpClient.execute(new HttpPost(dataurl + "/mobile/v3/memberprofile.aspx?" + base + "&memberid=" + memberID));
					// Parsing runs on the worker thread; a null or empty result leads to
					// quitListView below.
					final ArrayList<Attraction> result = new XMLParser().parseAttractionResponse(EntityUtils.toString(httpResponse.getEntity()));
					handler.post(new Runnable() {
						public void run() {
							attractions = result;
							if (attractions != null && attractions.size() > 0)
								populateListView();
							else
								quitListView();
						}
					});
				} catch (IOException e) {
					// Both the toast and the empty state touch views, so they are posted to the UI
					// thread.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
							quitListView();
						}
					});
				}
			}
		}).start();
	}

	public void populateListView() {
		// Only the first record is read, even if the feed returns more.
		Attraction member = attractions.get(0);

		ImageView imgPhoto = (ImageView) findViewById(R.id.memberprofile_img_photo);
		imgPhoto.setVisibility(View.VISIBLE);
		// A photo URL wins; without one, "female" in any case picks that icon and every other
		// gender, empty included, picks the male icon.
		if (!member.memberPhoto.equalsIgnoreCase(""))
			new ImageLoaderSquare(getApplicationContext()).DisplayImage(member.memberPhoto, imgPhoto);
		else if (member.memberGender.equalsIgnoreCase("female"))
			imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.female));
		else
			imgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.male));

		// arryBasicName holds the label of each row, in the adapter's order, for onItemClick.
		ArrayList<Item> items = new ArrayList<Item>();
		// Cleared because onResume repeats this on every return, which would otherwise append a
		// second set of labels.
		arryBasicName.clear();
		items.add(new Item_Member_Name(member.memberName, member.subtitle));
		arryBasicName.add("Name");
		items.add(new Item_Member_Description(member.description));
		arryBasicName.add("Description");
		items.add(new Item_Member_Stats("Total", member.countTotal, true, false));
		arryBasicName.add("Total");
		// Each pair is a label and its count; the label later goes to MemberListActivity as its
		// type.
		String[][] counts = {{"Attractions", member.countAttraction}, {"Coasters", member.countCoaster},
				{"Rides", member.countRide}, {"POIs", member.countPOI}};
		for (String[] count : counts) {
			items.add(new Item_Member_Stats(count[0], count[1], false, true));
			arryBasicName.add(count[0]);
		}
		items.add(new Item_Member_Button("Edit Profile", ""));
		arryBasicName.add("Edit Profile");
		items.add(new Item_Member_Button("Change Password", ""));
		arryBasicName.add("Change Password");

		ListView lvProfile = (ListView) findViewById(R.id.memberprofile_lv_data);
		lvProfile.setVisibility(View.VISIBLE);
		lvProfile.setAdapter(new ListViewMULTIAdapter(this, LayoutInflater.from(this), items));
		lvProfile.setOnItemClickListener(this);
		// The no-data message from any earlier failure is hidden again once data arrives.
		findViewById(R.id.memberprofile_tv_nodata).setVisibility(View.GONE);
	}

	/**
	 * Every failure path ends here, so even a network error shows the log-in text.
	 */
	public void quitListView() {
		findViewById(R.id.memberprofile_img_photo).setVisibility(View.GONE);
		findViewById(R.id.memberprofile_lv_data).setVisibility(View.GONE);
		TextView tvNoData = (TextView) findViewById(R.id.memberprofile_tv_nodata);
		tvNoData.setVisibility(View.VISIBLE);
		tvNoData.setText("Log in \n\nto see your profile.");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = arryBasicName.get(position);
		Intent i = null;
		// Only the four count rows and the two buttons open anything; Name, Description and Total
		// leave i null and the click is ignored.
		if (name.equals("Attractions") || name.equals("Coasters") || name.equals("Rides") || name.equals("POIs")) {
			i = new Intent(getApplicationContext(), MemberListActivity.class);
			i.putExtra("type", name);
		} else if (name.equals("Edit Profile")) {
			i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			i.putExtra("type", "MemberUpdate");
		} else if (name.equals("Change Password")) {
			i = new Intent(getApplicationContext(), GeneralWebsiteActivity.class);
			i.putExtra("type", "Password");
		}
		if (i != null)
			startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow just finishes, returning to the screen below.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
