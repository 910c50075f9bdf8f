/*
 * Builds one attraction row of a multi-type list and lets the user open its detail screen or mark
 * it as a favorite. getView inflates a new row or reuses a recycled one, keeps each child view as
 * a tag keyed by its id, and fills text, image and icon visibility from the Attraction. The icon
 * visibility comes from string flags compared case-insensitively to "True". The two heart buttons
 * call onClickFavoriteAdd or onClickFavoriteDelete. Each of these queues the icon swap and the
 * isFavorite change on the Handler, then sends the change to the server on a new thread. getView
 * must run before either favorite method, because it sets the handler, context and view fields
 * they use.
 */
package com.lanbezo.attractionseekermobile.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbezo.attractionseekermobile.Attraction;
import com.lanbezo.attractionseekermobile.DetailActivity;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderDiscover;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderPromo;
import com.lanbezo.attractionseekermobile.ImageLoad.ImageLoaderSquare;
import com.lanbezo.attractionseekermobile.LoginActivity;
import com.lanbezo.attractionseekermobile.MainFunctions;
import com.lanbezo.attractionseekermobile.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Item_Discover_Attraction implements Item {
	
	/**
	 * A new Handler is created on every getView call, bound to the thread that made that call. The
	 * background threads in the favorite methods post view changes and toasts through it, so those
	 * run on that thread.
	 */
	private static Handler handler;
	
	/**
	 * Set by getView. It is used to start activities, read preferences and show toasts, including
	 * from the click listeners and the favorite threads.
	 */
	private Context  thisContext;
	private Attraction thisAttraction;

    private ImageLoaderDiscover thisloadDiscover;
    
    /**
     * These hold the row views from the most recent getView call. The favorite methods change the
     * visibility of the two heart buttons kept here.
     */
    private ImageView imgBackground;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private TextView txtCategory;
    private TextView txtPrice;
    
    private ImageView imgCheckin;
    private ImageView imgWishlist;
    private ImageButton imgFavoriteYes;
    private ImageButton imgFavoriteNo;

		
	/**
	 * The attraction given here supplies every value shown in the row and the query parameters
	 * sent when the favorite state changes.
	 */
	public Item_Discover_Attraction(Attraction returnObject) {
		
		thisAttraction = returnObject;
	}
	
	@Override
	public int getViewType() {
		// The ordinal of this row's RowType entry is the number reported as this row's view type.
		return ListViewMULTIAdapter.RowType.ITEM_DISCOVER_ATTRACTION.ordinal();
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, Integer position, ViewGroup parent, Context context, ImageLoaderPromo loadPromo, ImageLoaderSquare loadSquare, ImageLoaderDiscover loadDiscover) {
		
		handler = new Handler();
		
		thisloadDiscover = loadDiscover;
		
		thisContext = context;
		
		
		// A fresh row is inflated, and each child is stored as a tag under its own resource id. A
		// recycled row gives its children back from those tags, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_discover_attraction, parent, false);

			imgBackground = (ImageView) convertView.findViewById(R.id.item_background);
			convertView.setTag(R.id.item_background, imgBackground);
			
			txtTitle = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(R.id.item_title, txtTitle);
			
			txtSubTitle = (TextView) convertView.findViewById(R.id.item_subtitle);
			convertView.setTag(R.id.item_subtitle, txtSubTitle);
			
			txtCategory = (TextView) convertView.findViewById(R.id.item_category);
			convertView.setTag(R.id.item_category, txtCategory);
		
			txtPrice = (TextView) convertView.findViewById(R.id.item_price);
			convertView.setTag(R.id.item_price, txtPrice);
			
			imgCheckin = (ImageView) convertView.findViewById(R.id.img_checkin);
			convertView.setTag(R.id.img_checkin, imgCheckin);
			
			imgWishlist = (ImageView) convertView.findViewById(R.id.img_wishlist);
			convertView.setTag(R.id.img_wishlist, imgWishlist);
			
			imgFavoriteNo = (ImageButton) convertView.findViewById(R.id.item_favorite_no);
			convertView.setTag(R.id.item_favorite_no, imgFavoriteNo);
			
			imgFavoriteYes = (ImageButton) convertView.findViewById(R.id.item_favorite_yes);
			convertView.setTag(R.id.item_favorite_yes, imgFavoriteYes);
			
		} else {
		
			// This branch expects convertView to have been set up by the inflate branch above. A
			// view without these tags returns null for each lookup.
			imgBackground = (ImageView) convertView.getTag(R.id.item_background);
			
			txtTitle = (TextView) convertView.getTag(R.id.item_title);
			
			txtSubTitle = (TextView) convertView.getTag(R.id.item_subtitle);
			
			txtCategory = (TextView) convertView.getTag(R.id.item_category);
			
			txtPrice = (TextView) convertView.getTag(R.id.item_price);
			
			imgCheckin = (ImageView) convertView.getTag(R.id.img_checkin);
			
			imgWishlist = (ImageView) convertView.getTag(R.id.img_wishlist);
			
			imgFavoriteYes = (ImageButton) convertView.getTag(R.id.item_favorite_yes);
			
			imgFavoriteNo = (ImageButton) convertView.getTag(R.id.item_favorite_no);
		}


        // The background image is loaded from the attraction's discover image URL by the loader
        // the adapter passes in.
        loadDiscover.DisplayImage(thisAttraction.imageDiscoverURL, imgBackground);
        
        txtTitle.setText(thisAttraction.title);
        txtSubTitle.setText(thisAttraction.subtitle);
        txtCategory.setText(thisAttraction.category);
        txtPrice.setText(thisAttraction.price);
        
        // Any flag value other than "True" in any letter case hides the icon, for example "" or
        // "false". GONE removes the check-in and wishlist icons from the layout entirely.
        if (thisAttraction.checkedIn.equalsIgnoreCase("True")) 
        	imgCheckin.setVisibility(View.VISIBLE); 
        else
        	imgCheckin.setVisibility(View.GONE);
        
        if (thisAttraction.isWishList.equalsIgnoreCase("True")) 
        	imgWishlist.setVisibility(View.VISIBLE); 
        else
        	imgWishlist.setVisibility(View.GONE);
        
        // Exactly one heart button is visible at a time. INVISIBLE keeps the hidden button's space
        // in the layout.
        if (thisAttraction.isFavorite.equalsIgnoreCase("True")) {
        	imgFavoriteYes.setVisibility(View.VISIBLE); 
        	imgFavoriteNo.setVisibility(View.INVISIBLE);
        }else {
        	imgFavoriteYes.setVisibility(View.INVISIBLE); 
        	imgFavoriteNo.setVisibility(View.VISIBLE);
        }
        
        // Tapping the row opens DetailActivity with the whole Attraction as the "data" extra.
        // putExtra only accepts it because Attraction is Serializable or Parcelable.
        convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{            
		    	Intent i = new Intent(thisContext, DetailActivity.class);
		    	i.putExtra("data", thisAttraction);
		    	
		    	thisContext.startActivity(i);
		}
		});
        
        // The filled heart removes the favorite straight away, without a login check.
        imgFavoriteYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickFavoriteDelete();
								
			}
		});
        
        imgFavoriteNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty MemberID preference or "0" counts as not signed in. That case opens
				// LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an
				// existing LoginActivity instead of stacking a new one. Otherwise the favorite is
				// added.
				String id = MainFunctions.getPref("MemberID", thisContext.getApplicationContext());
		        
		        if (id.equalsIgnoreCase("") || id.equalsIgnoreCase("0"))
		        {
		        	Intent intent = new Intent(thisContext, LoginActivity.class);
			    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	thisContext.startActivity(intent);
		        }
		        else
		        {
		        	onClickFavoriteAdd();
		        }
				
			}
		});
        
		// The white background is reapplied on every bind, whether the row is new or recycled.
		convertView.setBackgroundResource(R.color.ah_white);

		return convertView;
	}
	
	/**
	 * Runs on a new thread. The icon swap and the cleared flag are queued before the request, so
	 * the row changes without waiting for the server. If the request fails, only a toast is shown
	 * and the change stays.
	 */
	public void onClickFavoriteDelete() {
		
		new Thread(new Runnable() {
			public void run() {
				
				handler.post(new Runnable() {
			         public void run() {
			        	 imgFavoriteYes.setVisibility(View.INVISIBLE);
			        	 imgFavoriteNo.setVisibility(View.VISIBLE);
			        	 // The flag is set to an empty string, which getView reads as not a
			        	 // favorite.
			        	 thisAttraction.isFavorite = "";					
			         }
			     });
				
				// Both subclass catches below must stay above the IOException catch, since Java
				// rejects a catch for a subclass placed after one for its superclass.
				try {
					String dataurl = MainFunctions.getPref("dataurl", thisContext.getApplicationContext());
					String base = MainFunctions.updateQueryString(thisContext.getApplicationContext());
		            
		            // The request URL is built from the "dataurl" preference, the fixed favorite
		            // path, the shared query string from MainFunctions, action=delete and the
		            // attraction's own parameters. All the data travels in the query string, and
		            // the POST has no body.
		            String datafeedURL = dataurl + "/mobile/v3/favorite.aspx?" + base + "&action=delete&" + thisAttraction.returnValue();
		            
		            DefaultHttpClient httpClient = new DefaultHttpClient();
		        
		            HttpParams httpParameters = new BasicHttpParams();
		            // The connection timeout and the socket read timeout are each 20000 ms, that
		            // is 20 seconds.
		            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		            httpClient.setParams(httpParameters);
		            
		            HttpPost httpPost = new HttpPost(datafeedURL);
		            
		            HttpResponse httpResponse = httpClient.execute(httpPost);
		            HttpEntity httpEntity = httpResponse.getEntity();
		            // The response body is read fully and then discarded. Only a thrown exception
		            // changes what the user sees.
		            EntityUtils.toString(httpEntity);
			    
		        } catch (UnsupportedEncodingException e) {
		        	handler.post(new Runnable() {
					     public void run() {
					    	 // The toast is posted to the handler because this worker thread has
					    	 // no Looper. Toast needs one to be shown.
					    	 Toast.makeText(thisContext, "Can't connect to server or has timed out.  Verify connection and try again.", Toast.LENGTH_LONG).show();
					     }
					 });
		        } catch (MalformedURLException e) {
		        	handler.post(new Runnable() {
					     public void run() {
					    	 Toast.makeText(thisContext, "Can't connect to server or has timed out.  Verify connection and try again..", Toast.LENGTH_LONG).show();
					     }
					 });
				} catch (IOException e) {
					handler.post(new Runnable() {
					     public void run() {
					    	 Toast.makeText(thisContext, "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
					     }
					 });
				} 
				
			}
		}).start();
	}
	
	/**
	 * This mirrors onClickFavoriteDelete, but sets the flag to "True" and sends action=add. The
	 * login check is done before this is called, in the empty-heart listener in getView.
	 */
	public void onClickFavoriteAdd() {
		
		new Thread(new Runnable() {
			public void run() {
				
				handler.post(new Runnable() {
			         public void run() {
			        	imgFavoriteYes.setVisibility(View.VISIBLE);
			        	imgFavoriteNo.setVisibility(View.INVISIBLE);
			        	thisAttraction.isFavorite = "True";					
			         }
			     });
				
				try {
					String dataurl = MainFunctions.getPref("dataurl", thisContext.getApplicationContext());
					String base = MainFunctions.updateQueryString(thisContext.getApplicationContext());
		            
		            // The URL is the same as for delete except for action=add.
		            String datafeedURL = dataurl + "/mobile/v3/favorite.aspx?" + base + "&action=add&" + thisAttraction.returnValue();
		            
		            DefaultHttpClient httpClient = new DefaultHttpClient();
		        
		            HttpParams httpParameters = new BasicHttpParams();
		            HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		            HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		            httpClient.setParams(httpParameters);
		            
		            HttpPost httpPost = new HttpPost(datafeedURL);
		            
		            HttpResponse httpResponse = httpClient.execute(httpPost);
		            HttpEntity httpEntity = httpResponse.getEntity();
		            EntityUtils.toString(httpEntity);
			    
		        } catch (UnsupportedEncodingException e) {
		        	handler.post(new Runnable() {
					     public void run() {
					    	 Toast.makeText(thisContext, "Can't connect to server or has timed out.  Verify connection and try again.", Toast.LENGTH_LONG).show();
					     }
					 });
		        } catch (MalformedURLException e) {
		        	handler.post(new Runnable() {
					     public void run() {
					    	 Toast.makeText(thisContext, "Can't connect to server or has timed out.  Verify connection and try again..", Toast.LENGTH_LONG).show();
					     }
					 });
				} catch (IOException e) {
					handler.post(new Runnable() {
					     public void run() {
					    	 Toast.makeText(thisContext, "Can't connect to server or has timed out.  Verify connection and try again...", Toast.LENGTH_LONG).show();
					     }
					 });
				} 
				
			}
		}).start();
	}	
}
