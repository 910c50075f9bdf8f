/*
 * Reads the record once in onCreate, fills the header views through show and showFavorite, and
 * builds the action list with addRow. addRow keeps each visible row and its label in step, so
 * onItemClick can turn a position into a screen or an outside intent. The favorite stars and the
 * view count all go through post, which sends its request on its own thread and reports back
 * through the static handler. The record, the label list and the handler are the state these
 * methods share, and onCreate sets the handler before the first post.
 */
package com.lanbezo.attractionseekermobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Adapter.Item;
import com.lanbezo.attractionseekermobile.Adapter.Item_Member_Button;
import com.lanbezo.attractionseekermobile.Adapter.ListViewMULTIAdapter;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDetail;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Details of one place, event or point of interest passed in "data", and the parts reached from it,
 * each listed only when the record has it. A header row without a record (the POI list passes null
 * for those) closes the screen.
 */
public class DetailActivity extends ActionBarActivity implements OnItemClickListener {

	/**
	 * Shared by the clicks and the post threads; its isFavorite string drives which star shows.
	 */
	private Attraction attraction;
	/**
	 * Static and replaced by each onCreate on the UI thread, so toasts go through the Handler of
	 * the most recent DetailActivity.
	 */
	private static Handler handler;
	/** The label of each row of the list, by position. */
	private ArrayList<String> arryAction = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so that a crash later in setup also goes through ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		attraction = getIntent().getParcelableExtra("data");
		// With no record, finish and return before setContentView, so no field of a null record is
		// read.
		if (attraction == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_detail);
		getSupportActionBar().setTitle("Details");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		handler = new Handler();

		// ImageLoaderDetail passes size 0, so the top picture is never downsampled.
		new ImageLoaderDetail(this).DisplayImage(attraction.imageURL, (ImageView) findViewById(R.id.detail_iv_topimage));
		((ImageView) findViewById(R.id.detail_iv_type)).setImageResource(attraction.bindImage(this));
		((ImageView) findViewById(R.id.detail_iv_category)).setImageResource(attraction.bindCategoryImage(this));
		ImageView ivRating = (ImageView) findViewById(R.id.detail_iv_rating);
		ivRating.setImageResource(attraction.bindRatingImage(this));
		// An empty rating hides the rating image altogether instead of showing whatever
		// bindRatingImage picked.
		ivRating.setVisibility(attraction.rating.equals("") ? View.GONE : View.VISIBLE);
		show(R.id.detail_tv_name, attraction.name);
		// An isFree of "True" in any case shows Free; otherwise show hides the view when the price
		// is empty.
		show(R.id.detail_tv_price, attraction.isFree.equalsIgnoreCase("True") ? "Free" : attraction.price);
		// Events put the date first, so eventDate X and hours Y show as "X at Y".
		show(R.id.detail_tv_hours, attraction.systemCategory.equalsIgnoreCase("Event") ? attraction.eventDate + " at " + attraction.hours : attraction.hours);
		show(R.id.detail_tv_address, attraction.address);
		// Each run of four spaces becomes a line break before the HTML is rendered, so "A    B"
		// shows A and B on separate lines.
		show(R.id.detail_tv_description, Html.fromHtml(attraction.description.replace("    ", "<br>")));
		showFavorite();

		findViewById(R.id.detail_iv_favorite_no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String memberID = MainFunctions.getPref("MemberID", getApplicationContext());
				// With no MemberID preference, or "0", the star opens login instead of posting,
				// and the local flag stays unchanged.
				if (memberID.equalsIgnoreCase("") || memberID.equalsIgnoreCase("0")) {
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					// CLEAR_TOP removes any activities above an existing LoginActivity in this
					// task instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else {
					post("/mobile/v3/favorite.aspx?", "&action=add", "Added to favorites");
					// The flag flips before the server answers; a failed post only shows the
					// connection toast and leaves the star filled.
					attraction.isFavorite = "True";
					showFavorite();
				}
			}
		});
		findViewById(R.id.detail_iv_favorite_yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Reachable only while the filled star shows, which needs isFavorite "True".
				post("/mobile/v3/favorite.aspx?", "&action=delete", "Deleted from favorites");
				attraction.isFavorite = "";
				showFavorite();
			}
		});

		// The order of the addRow calls is the order on screen, and it is the order arryAction is
		// filled in.
		ArrayList<Item> items = new ArrayList<Item>();
		// Reviews and Write a Review appear or vanish together, since both depend on hasReview.
		boolean hasReview = attraction.hasReview.equalsIgnoreCase("True");
		addRow(items, hasReview, "Reviews", attraction.reviewCount);
		addRow(items, hasReview, "Write a Review", "");
		addRow(items, attraction.hasHour.equalsIgnoreCase("True"), "Hours", "");
		addRow(items, attraction.hasTickets.equalsIgnoreCase("True"), "Tickets", "");
		// Stats shows for any record with an attractionID.
		addRow(items, !attraction.attractionID.equals(""), "Stats", "");
		addRow(items, attraction.hasPOI.equalsIgnoreCase("True"), "Points of Interest", "");
		addRow(items, attraction.hasCoupon.equalsIgnoreCase("True"), "Offers", "");
		addRow(items, attraction.hasEvents.equalsIgnoreCase("True"), "Events", "");
		// Share always shows, so the list is never empty.
		addRow(items, true, "Share", "");
		addRow(items, !attraction.phone.equals(""), "Call", attraction.phone);
		addRow(items, !attraction.email.equals(""), "E-mail", attraction.email);
		addRow(items, !attraction.website.equals(""), "Website", "");
		addRow(items, !attraction.aLatitude.equals(""), "Map", "");
		ListView lvData = (ListView) findViewById(R.id.detail_lv_data);
		lvData.setAdapter(new ListViewMULTIAdapter(this, LayoutInflater.from(this), items));
		lvData.setOnItemClickListener(this);

		// Count the view
		post("/mobile/v2/hit.aspx?", "", null);
	}

	/**
	 * Hides the view when the text is empty so missing fields take no space; text must not be
	 * null.
	 */
	private void show(int id, CharSequence text) {
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
		tv.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Exactly one star is visible; INVISIBLE rather than GONE keeps both in the layout so the swap
	 * does not move other views.
	 */
	private void showFavorite() {
		boolean isFavorite = attraction.isFavorite.equalsIgnoreCase("True");
		findViewById(R.id.detail_iv_favorite_yes).setVisibility(isFavorite ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.detail_iv_favorite_no).setVisibility(isFavorite ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Adds the row and its label together, or neither, so a position means the same row in both
	 * lists.
	 */
	private void addRow(ArrayList<Item> items, boolean shown, String label, String number) {
		if (shown) {
			items.add(new Item_Member_Button(label, number));
			arryAction.add(label);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// arryAction is indexed like the adapter rows, so the position gives the clicked label.
		String action = arryAction.get(position);
		Intent i;
		// Each label maps to one target; the only label not matched, Map, falls to the final geo
		// intent, e.g. coordinates 1.5 and 2.5 give geo:1.5,2.5?q=1.5,2.5(Name) with the name
		// URL-encoded.
		if (action.equals("Reviews")) { i = new Intent(this, GeneralWebsiteActivity.class).putExtra("type", "Review");
		} else if (action.equals("Write a Review")) { i = new Intent(this, ReviewActivity.class);
		} else if (action.equals("Hours")) { i = new Intent(this, GeneralWebsiteActivity.class).putExtra("type", "Calendar");
		} else if (action.equals("Tickets")) { i = new Intent(this, GeneralWebsiteActivity.class).putExtra("type", "Ticket");
		} else if (action.equals("Stats")) { i = new Intent(this, GeneralWebsiteActivity.class).putExtra("type", "Stats");
		} else if (action.equals("Points of Interest")) { i = new Intent(this, POIActivity.class);
		} else if (action.equals("Offers")) { i = new Intent(this, DealActivity.class).putExtra("type", "Attraction");
		} else if (action.equals("Events")) { i = new Intent(this, EventListActivity.class);
		} else if (action.equals("Share")) { i = new Intent(this, ShareActivity.class);
		} else if (action.equals("Call")) { i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + attraction.phone));
		} else if (action.equals("E-mail")) { i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + attraction.email));
		} else if (action.equals("Website")) { i = new Intent(Intent.ACTION_VIEW, Uri.parse(attraction.website));
		} else { i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + attraction.aLatitude + "," + attraction.aLongitude + "?q=" + attraction.aLatitude + "," + attraction.aLongitude + "(" + Uri.encode(attraction.name) + ")"));
		}
		// Only intents naming an app class carry the record; the dial, mail, web and map intents
		// have no component and get no extra.
		if (i.getComponent() != null) {
			i.putExtra("data", attraction);
		}
		startActivity(i);
	}

	/** Posts page with the base query, extra and the record's identity on a worker thread; done is shown once answered. */
	private void post(final String page, final String extra, final String done) {
		// Every call starts its own thread, so several posts can be in flight and finish in any
		// order.
		new Thread(new Runnable() {
			public void run() {
				// done is null for the view count, so a success there shows nothing while a
				// failure still toasts.
				String message = done;
				try {
					// The URL joins the data URL preference, the page, the shared query string,
					// extra and the record's identity, e.g. favorite.aspx with "&action=add".
					String datafeedURL = MainFunctions.getPref("dataurl", getApplicationContext()) + page + MainFunctions.updateQueryString(getApplicationContext()) + extra + "&" + attraction.returnValue();
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameters = new BasicHttpParams();
					// Connecting and each socket read are both limited to 20 seconds.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
					HttpConnectionParams.setSoTimeout(httpParameters, 20000);
					httpClient.setParams(httpParameters);
					// The body is read and thrown away; only whether the call throws decides the
					// message.
					EntityUtils.toString(httpClient.execute(new HttpPost(datafeedURL)).getEntity());
				} catch (IOException e) {
					message = "Can't connect to server or has timed out.  Verify connection and try again...";
				}
				final String text = message;
				if (text != null) {
					// Toasts must be shown on the UI thread, hence the hop through handler.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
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
