package com.lanbezo.attractionseekermobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Form for rating and reviewing the attraction passed in the "data" extra. The review is posted to
 * the server and the result returned to the caller.
 */
public class ReviewActivity extends ActionBarActivity {

	private Attraction attraction;
	private Tracker mTracker;
	private TextView lblRating;
	private SeekBar rating;
	private EditText txtReview;
	/**
	 * Static, so the most recent onCreate decides which handler the worker thread posts to. It is
	 * created on the UI thread, so posts run there.
	 */
	private static Handler handler;
	private ProgressDialog progressDialog;
	int serverResponseCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_review);

		// Get tracker.
		MyAcehopper application = (MyAcehopper) getApplication();
		application.getTracker(MyAcehopper.TrackerName.APP_TRACKER);

		getSupportActionBar().setTitle("Review");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		attraction = (Attraction) getIntent().getParcelableExtra(
				"data");

		// assign name
		TextView tvName = (TextView) findViewById(R.id.review_tv_name);
		tvName.setText(attraction.name);

		rating = (SeekBar) findViewById(R.id.review_sb_rate);
		lblRating = (TextView) findViewById(R.id.review_tv_rateit);
		txtReview = (EditText) findViewById(R.id.review_et_review);

		rating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				// Progress 0 shows "(No Rating)". With 3 and a maximum of 5 the label reads "(3 of
				// 5)".
				progress = progresValue;
				if (progress == 0) {
					lblRating.setText("(No Rating)");
				} else {
					lblRating.setText("(" + progress + " of "
							+ rating.getMax() + ")");
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		Button btnSubmit = (Button) findViewById(R.id.review_btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendDataReview();
			}
		});

		// Init Handler
		handler = new Handler();

		// Init Progress Dialog setting
		progressDialog = new ProgressDialog(ReviewActivity.this);
		progressDialog.setMessage("Loading");
		progressDialog.setIndeterminate(true);

	}

	/**
	 * Sends rating and review on a worker thread. The activity then always finishes with
	 * RESULT_OK, even after a connection error or an error status (both show a toast).
	 */
	public void sendDataReview() {
		
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		
		// Send Data
		// Open the connection in a new thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Get rating score
					rating = (SeekBar) findViewById(R.id.review_sb_rate);
					int rateValue = rating.getProgress();

					// Get review text
					String encodedReview = URLEncoder.encode(txtReview
							.getText().toString(), "UTF-8");

					// Write Review
					String dataurl = MainFunctions.getPref("dataurl", getApplicationContext());
					String base = MainFunctions.updateQueryString(getApplicationContext());
					
					String datafeedURL = dataurl
							+ "/mobile/v3/writereview.aspx?";
					// Fields are joined as base, the attraction's returnValue(), "&rate=" and
					// "&review=". returnValue() must already be in query form.
					datafeedURL += base + "&"
							+ attraction.returnValue() + "&rate=" + rateValue
							+ "&review=" + encodedReview;

					DefaultHttpClient httpClient = new DefaultHttpClient();

					// Create an object holding the HTTP parameters
					HttpParams httpParameters = new BasicHttpParams();

					// Setup timeout settings for HTTP requests
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							20000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							20000);

					// set params into the httpparams object
					httpClient.setParams(httpParameters);

					// Create HTTP post request
					HttpPost httpPost = new HttpPost(datafeedURL);

					// HttpResponse is an interface just like HttpPost. Thus we
					// instantiate an new object
					// HttpClient has a method execute(), which accepts the
					// httpPost object and returns a
					// HttpResponse object.
					HttpResponse httpResponse = httpClient.execute(httpPost);

					// HttpEntity is an interface with has methods related to
					// getting
					// and setting headers and contents

					HttpEntity httpEntity = httpResponse.getEntity();

					// Read content
					EntityUtils.toString(httpEntity);
					// An error status means the review was not stored: report it as a failure.
					if (httpResponse.getStatusLine().getStatusCode() >= 300) {
						throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}

				} catch (IOException e) {
					// update user interface (UI thread)
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Alert user no connection and no data
							Toast.makeText(
									ReviewActivity.this,
									"Can't connect to server or has timed out.  Verify connection and try again...",
									Toast.LENGTH_LONG).show();
						}
					});
				}

				// update user interface (UI thread)
				handler.post(new Runnable() {
					@Override
					public void run() {
						// update UI here
						Intent output = new Intent();
						setResult(RESULT_OK, output);
						finish();
					}
				});
				
				// Stop Progress Dialog - if already running
				try{
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

				}catch(Exception e){
					//Reset Activity in case the activity is still running in the background
					finish();
					startActivity(getIntent());
				}
			}
		}).start();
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
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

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
}
