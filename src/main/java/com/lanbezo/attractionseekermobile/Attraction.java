/*
 * Holds one listed item's data as public strings, moves it between Android components as a
 * Parcelable, and derives a request parameter string and drawable resource ids from it.
 * writeToParcel writes every field in one fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. returnValue chooses parameter names from
 * systemCategory, source and the alert fields, while the three bind methods map rating, category,
 * type and the "True" flag fields to drawable names and resolve them through a Context. Every
 * decision is a case-insensitive string comparison on a field, so any field a method reads must be
 * non-null.
 */
package com.lanbezo.attractionseekermobile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Every field is a String, including coordinates, counts, ratings and yes/no flags. No method here
 * parses a number or a boolean: a flag counts as set only when it equals "True" ignoring case, so
 * a value such as "1", "yes" or " True" with a leading space reads as unset.
 */
public class Attraction implements Parcelable {

	/**
	 * Each field starts as the empty string, so an object built with the public constructor can go
	 * straight into the comparison methods; calling equalsIgnoreCase on a field that was later set
	 * to null, or read back as null from a parcel, throws NullPointerException. systemCategory
	 * chooses the branch in returnValue and decides the result of navAttractionType.
	 */
	public String systemCategory = "";
	public String headerText = "";
	/**
	 * type selects the drawable family in bindImage; the match is on the whole string ignoring
	 * case, so "zoo" and "ZOO" agree but "Zoos" matches no named type and falls through to the
	 * category and flag checks at the end of that method.
	 */
	public String type = "";
	/**
	 * category picks the image in bindCategoryImage; in bindImage it is consulted only after type
	 * has matched nothing, where a value of "Suggestion" stops the method before its generic blank
	 * icons.
	 */
	public String category = "";
	/**
	 * attractionID is written into every returnValue result except the alert ones, under a key
	 * that depends on systemCategory and source, such as attractionid, sourceid, poiid, mascotid
	 * or shid.
	 */
	public String attractionID = "";
	public String name = "";
	public String title = "";
	public String subtitle = "";
	public String aLatitude = "";
	public String aLongitude = "";
	public String distance = "";
	/**
	 * rating must be the exact one-decimal text that bindRatingImage lists, "0.0" or a value from
	 * "1.0" to "5.0"; any other spelling, such as "4" or "4.50", gets the zero-rating image.
	 */
	public String rating = "";
	public String hours = "";
	public String address = "";
	public String phone = "";
	public String email = "";
	public String website = "";
	public String imageURL = "";
	public String imageSquareURL = "";
	public String imagePromoURL = "";
	public String imageDiscoverURL = "";
	public String videoURL = "";
	public String fullType = "";
	public String waitTime = "";
	public String themedArea = "";
	public String riderHeight = "";
	public String intensity = "";
	public String hasPOI = "";
	/**
	 * checkedIn, isWishList and isFavorite pick the _count, _wishlist and _favorite image variants
	 * in bindImage; when several are "True" the ranking is favorite first, then checkedIn, then
	 * wishlist, and only one variant is ever chosen.
	 */
	public String checkedIn = "";
	public String hasAlert = "";
	/**
	 * hasCoupon outranks type in bindImage: when it is "True" one of the discount images is chosen
	 * whatever the item's type, so a coupon on a zoo hides the zoo icon.
	 */
	public String hasCoupon = "";
	public String hasDescription = "";
	public String hasReview = "";
	public String hasPic = "";
	public String hasHour = "";
	public String hasTickets = "";
	public String hasPriority = "";
	public String isSuggestion = "";
	public String isWishList = "";
	public String isFavorite = "";
	public String reviewCount = "";
	public String hasEvents = "";
	public String hasParking = "";
	
	/**
	 * eventID and eventDate reach returnValue output only when systemCategory is "Event";
	 * eventDate is URL-encoded there, eventID is inserted as it stands.
	 */
	public String eventID = "";
	public String eventDate = "";
	/**
	 * A non-empty source switches returnValue to source and sourceid keys, both for events and for
	 * items whose systemCategory matches none of the named categories.
	 */
	public String source = "";
	public String sourceID = "";
	public String description = "";
	public String alertID = "";
	public String alertName = "";
	/**
	 * alertType matters in returnValue in two ways: the value "DeviceAlert" alone adds
	 * "&source=DeviceAlert" to the result, and for other Alert items only whether it is empty or
	 * not is tested.
	 */
	public String alertType = "";
	public String alertDescription = "";
	public String alertImgURL = "";
	public String alertURL = "";
	public String alertButtonText = "";
	public String alertPriceLabel = "";
	public String alertViewed = "";
	public String showiAd = "";

	public String travelType = "";
	public String travelLabel = "";
	public String travelTime = "";
	public String travelTravelID = "";
	public String travelRouteID = "";
	public String travelStopID = "";
	public String travelDirection = "";
	public String travelDirectionText = "";
	public String travelStopID2 = "";
	public String travelDirection2 = "";
	public String travelDirectionText2 = "";
	
	/**
	 * No method here converts colorHEX, the count fields or price into numbers or colours, so each
	 * holds whatever text was assigned or unparcelled.
	 */
	public String color = "";
	public String colorHEX = "";
	public String colorText = "";
	public String countTotal = "";
	public String countAttraction = "";
	public String countCoaster = "";
	public String countRide = "";
	public String countPOI = "";
	
	public String price = "";
	public String isFree = "";
	
	public String memberID = "";
	public String memberName = "";
	public String memberGender = "";
	public String memberPhoto = "";
	
	public String dmaID = "";
	public String parentDMAID = "";
	public String parentDMAName = "";
	public String childDMACount = "";
	
	public String listCount = "";
	
	/**
	 * Returning 0 tells the framework the parcel carries no file descriptors, which matches
	 * writeToParcel writing nothing but strings.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all fields as strings in declaration order and ignores flags. The private constructor
	 * must read them in exactly this order, because a parcel stores values by position, not by
	 * name. Parcel.writeString accepts null, so a null field survives the round trip as null and
	 * then makes the comparison methods throw.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Position one in the parcel; the constructor's first readString must likewise fill
		// systemCategory, and each following write pairs with the read at the same position.
		dest.writeString(systemCategory);
		dest.writeString(headerText);
		dest.writeString(type);
		dest.writeString(category);
		dest.writeString(attractionID);
		dest.writeString(name);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeString(aLatitude);
		dest.writeString(aLongitude);
		dest.writeString(distance);
		dest.writeString(rating);
		dest.writeString(hours);
		dest.writeString(address);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(website);
		dest.writeString(imageURL);
		dest.writeString(imageSquareURL);
		dest.writeString(imagePromoURL);
		dest.writeString(imageDiscoverURL);
		dest.writeString(videoURL);
		dest.writeString(fullType);
		dest.writeString(waitTime);
		dest.writeString(themedArea);
		dest.writeString(riderHeight);
		dest.writeString(intensity);
		dest.writeString(hasPOI);
		dest.writeString(checkedIn);
		dest.writeString(hasAlert);
		dest.writeString(hasCoupon);
		dest.writeString(hasDescription);
		dest.writeString(hasReview);
		dest.writeString(hasPic);
		dest.writeString(hasHour);
		dest.writeString(hasTickets);
		dest.writeString(hasPriority);
		dest.writeString(isSuggestion);
		dest.writeString(isWishList);
		dest.writeString(isFavorite);
		dest.writeString(reviewCount);
		dest.writeString(hasEvents);
		dest.writeString(hasParking);
		dest.writeString(eventID);
		dest.writeString(eventDate);
		dest.writeString(source);
		dest.writeString(sourceID);
		dest.writeString(description);
		dest.writeString(alertID);
		dest.writeString(alertName);
		dest.writeString(alertType);
		dest.writeString(alertDescription);
		dest.writeString(alertImgURL);
		dest.writeString(alertURL);
		dest.writeString(alertButtonText);
		dest.writeString(alertPriceLabel);
		dest.writeString(alertViewed);
		dest.writeString(showiAd);
		dest.writeString(travelType);
		dest.writeString(travelLabel);
		dest.writeString(travelTime);
		dest.writeString(travelTravelID);
		dest.writeString(travelRouteID);
		dest.writeString(travelStopID);
		dest.writeString(travelDirection);
		dest.writeString(travelDirectionText);
		dest.writeString(travelStopID2);
		dest.writeString(travelDirection2);
		dest.writeString(travelDirectionText2);
		dest.writeString(color);
		dest.writeString(colorHEX);
		dest.writeString(colorText);
		dest.writeString(countTotal);
		dest.writeString(countAttraction);
		dest.writeString(countCoaster);
		dest.writeString(countRide);
		dest.writeString(countPOI);
		dest.writeString(price);
		dest.writeString(isFree);
		dest.writeString(memberID);
		dest.writeString(memberName);
		dest.writeString(memberGender);
		dest.writeString(memberPhoto);
		dest.writeString(dmaID);
		dest.writeString(parentDMAID);
		dest.writeString(parentDMAName);
		dest.writeString(childDMACount);
		// Last write. A new field has to be added at the same position here and in the
		// constructor, or every field after the mismatch reads back shifted into its neighbour.
		dest.writeString(listCount);
	}

	/**
	 * The platform looks up this public static field by the name CREATOR to rebuild an Attraction
	 * from a parcel; renaming it or removing it makes unparcelling fail for any Intent or Bundle
	 * that carries this type.
	 */
	public static final Parcelable.Creator<Attraction> CREATOR = new Parcelable.Creator<Attraction>() {
		public Attraction createFromParcel(Parcel in) {
			// Delegates to the private constructor, which consumes exactly as many strings as
			// writeToParcel wrote, leaving the parcel positioned at the next value.
			return new Attraction(in);
		}

		public Attraction[] newArray(int size) {
			// Only allocates the array; its slots stay null until the framework fills them while
			// unparcelling an array of these objects.
			return new Attraction[size];
		}
	};

	/**
	 * Reads back each string in writeToParcel's order. Because every field is a String, a mismatch
	 * raises no error: swapping phone and email on one side only would bring each value back in
	 * the other's field, and a skipped read shifts all later fields by one position.
	 */
	private Attraction(Parcel in) {
		systemCategory = in.readString();
		headerText = in.readString();
		type = in.readString();
		category = in.readString();
		attractionID = in.readString();
		name = in.readString();
		title = in.readString();
		subtitle = in.readString();
		aLatitude = in.readString();
		aLongitude = in.readString();
		distance = in.readString();
		rating = in.readString();
		hours = in.readString();
		address = in.readString();
		phone = in.readString();
		email = in.readString();
		website = in.readString();
		imageURL = in.readString();
		imageSquareURL = in.readString();
		imagePromoURL = in.readString();
		imageDiscoverURL = in.readString();
		videoURL = in.readString();
		fullType = in.readString();
		waitTime = in.readString();
		themedArea = in.readString();
		riderHeight = in.readString();
		intensity = in.readString();
		hasPOI = in.readString();
		checkedIn = in.readString();
		hasAlert = in.readString();
		hasCoupon = in.readString();
		hasDescription = in.readString();
		hasReview = in.readString();
		hasPic = in.readString();
		hasHour = in.readString();
		hasTickets = in.readString();
		hasPriority = in.readString();
		isSuggestion = in.readString();
		isWishList = in.readString();
		isFavorite = in.readString();
		reviewCount = in.readString();
		hasEvents = in.readString();
		hasParking = in.readString();
		eventID = in.readString();
		eventDate = in.readString();
		source = in.readString();
		sourceID = in.readString();
		description = in.readString();
		alertID = in.readString();
		alertName = in.readString();
		alertType = in.readString();
		alertDescription = in.readString();
		alertImgURL = in.readString();
		alertURL = in.readString();
		alertButtonText = in.readString();
		alertPriceLabel = in.readString();
		alertViewed = in.readString();
		showiAd = in.readString();
		travelType = in.readString();
		travelLabel = in.readString();
		travelTime = in.readString();
		travelTravelID = in.readString();
		travelRouteID = in.readString();
		travelStopID = in.readString();
		travelDirection = in.readString();
		travelDirectionText = in.readString();
		travelStopID2 = in.readString();
		travelDirection2 = in.readString();
		travelDirectionText2 = in.readString();
		color = in.readString();
		colorHEX = in.readString();
		colorText = in.readString();
		countTotal = in.readString();
		countAttraction = in.readString();
		countCoaster = in.readString();
		countRide = in.readString();
		countPOI = in.readString();
		price = in.readString();
		isFree = in.readString();
		memberID = in.readString();
		memberName = in.readString();
		memberGender = in.readString();
		memberPhoto = in.readString();
		dmaID = in.readString();
		parentDMAID = in.readString();
		parentDMAName = in.readString();
		childDMACount = in.readString();
		// Final read, paired with the final write of listCount; if the counts differ, any value
		// stored after this object in a shared parcel would be read from the wrong position.
		listCount = in.readString();
	}

	/**
	 * Leaves every field at the empty string; callers fill the public fields by assigning them
	 * directly before calling the methods below.
	 */
	public Attraction() {
		
	}
	
	/**
	 * Returns true exactly when systemCategory equals "Attraction" ignoring case, such as
	 * "attraction" or "ATTRACTION"; an item with any other systemCategory, including "Event" or
	 * "POI", gives false whatever its type holds.
	 */
	public boolean navAttractionType() {
		boolean isAttraction = false;
		if (systemCategory.equalsIgnoreCase("Attraction")) {
			isAttraction = true;			
		} else if (type.equalsIgnoreCase("Coaster")) {
		} else if (type.equalsIgnoreCase("Ride")) {
		} else if (type.equalsIgnoreCase("Show")) {
		} else if (type.equalsIgnoreCase("Shop")) {
		} else if (type.equalsIgnoreCase("POI")) {
		} else if (type.equalsIgnoreCase("Parking")) {
		} else if (type.equalsIgnoreCase("FirstAid")) {
		} else if (type.equalsIgnoreCase("Restrooms")) {
		} else if (type.equalsIgnoreCase("Cones")) {
		} else if (type.equalsIgnoreCase("Mascot")) {
		} else if (type.equalsIgnoreCase("ScavengerHunt")) {
		} else if (type.equalsIgnoreCase("Suggestion")) {
		}		
		return isAttraction;
	}	
	
	/**
	 * Builds the query-string fragment that identifies this item, testing the fields in a fixed
	 * order and returning the text of the first branch that matches. Only eventDate is
	 * URL-encoded; every other value is joined in as it stands, and the result never starts with
	 * "?" or "&", so a caller supplies any separator before it.
	 */
	public String returnValue() {
		String returnAttractionID = "";
		
    	// Encoded before any branch is chosen, even though only the two Event branches put it in
    	// the result.
    	String encodedEventDate = "";
    	try{
    		// Uses form encoding: a space becomes "+" and "/" becomes "%2F", so "a b/c" is sent as
    		// "a+b%2Fc". UnsupportedEncodingException is a kind of IOException, which is why this
    		// catch covers it; if encoding fails the value stays empty and the edate parameter is
    		// sent blank.
    		encodedEventDate = URLEncoder.encode(eventDate,"utf-8");
    	}catch(IOException e){
   		
    	}
    	
		// Events are tested first, ahead of any alert check, so an event keeps its eventid form
		// even when alertID is set. With a source the item is named by source and sourceid: source
		// "x", attractionID "12", eventID "7" and eventDate "a b" give
		// "source=x&sourceid=12&eventid=7&edate=a+b".
		if (!source.equalsIgnoreCase("") && systemCategory.equalsIgnoreCase("Event")) {
			returnAttractionID = "source="+source+"&sourceid="+attractionID+"&eventid="+eventID+"&edate="+encodedEventDate;
		} else if (systemCategory.equalsIgnoreCase("Event")) {
			// Event without a source: attractionID "12", eventID "7" and eventDate "a b" give
			// "attractionid=12&eventid=7&edate=a+b".
			returnAttractionID = "attractionid="+attractionID+"&eventid="+eventID+"&edate="+encodedEventDate;				
		} else if (!alertID.equalsIgnoreCase("") && !(systemCategory.equalsIgnoreCase("Alert") && alertType.equalsIgnoreCase("DeviceAlert"))) {
			// Any non-Event item with a non-empty alertID, except a DeviceAlert, stops here, before
			// the Attraction, POI, Mascot, ScavengerHunt and Alert category checks below. For
			// example, an Attraction carrying alertID "5" returns "alertid=5", not "attractionid=...".
			returnAttractionID = "alertid="+alertID;
		} else if (systemCategory.equalsIgnoreCase("Attraction")) {
			// These four branches see only items with an empty alertID. The same attractionID goes
			// under a key set by systemCategory: attractionID "9" gives "attractionid=9",
			// "poiid=9", "mascotid=9" or "shid=9" for Attraction, POI, Mascot and ScavengerHunt
			// respectively.
			returnAttractionID = "attractionid="+attractionID;
		} else if (systemCategory.equalsIgnoreCase("POI")) {
			returnAttractionID = "poiid="+attractionID;
		} else if (systemCategory.equalsIgnoreCase("Mascot")) {
			returnAttractionID = "mascotid="+attractionID;
		} else if (systemCategory.equalsIgnoreCase("ScavengerHunt")) {
			returnAttractionID = "shid="+attractionID;
		} else if (systemCategory.equalsIgnoreCase("Alert") && alertType.equalsIgnoreCase("DeviceAlert")) {
			// This DeviceAlert test has to stay ahead of the general non-empty alertType test
			// below. That test would match the same rows first and drop "&source=DeviceAlert". The
			// alertID test above lets DeviceAlert rows through to here for the same reason.
			returnAttractionID = "alertid="+alertID+"&source=DeviceAlert";
		} else if (systemCategory.equalsIgnoreCase("Alert") && !alertType.equalsIgnoreCase("")) {
			// Any non-empty alertID has already returned above, so this branch only sees an empty
			// alertID: an Alert with alertType "Info" and no alertID returns "alertid=". An Alert
			// whose alertType is empty skips this branch and falls on to the source test.
			returnAttractionID = "alertid="+alertID;
		} else if (!source.equalsIgnoreCase("")) {
			// For a systemCategory outside those named, a non-empty source gives, for example,
			// "source=x&sourceid=9"; unlike the Event form it carries no eventid or edate.
			returnAttractionID = "source="+source+"&sourceid="+attractionID;
		} else {
			// Last resort for an item with no recognised systemCategory and no source:
			// attractionID "9" gives "attractionid=9&else=", ending in an else parameter with no
			// value.
			returnAttractionID = "attractionid="+attractionID+"&else=";
		}
		return returnAttractionID;
	}
	
	// BIND RATING IMAGE
	public int bindRatingImage(Context context) {
		// Drawables are looked up by name at run time, so the compiler does not check these names;
		// getIdentifier returns 0 when the app package has no drawable of that name, and this
		// method then returns 0, which callers receive as the result.
		int returnImage = 0;
		// Matches the whole text, so "4", "4.00" or " 4.0" match no branch; case is irrelevant for
		// these digit strings. Each name is "rating", the whole part, an underscore and the tenths
		// digit, so "3.7" resolves rating3_7.
		if (rating.equalsIgnoreCase("0.0")) {
			returnImage = context.getResources().getIdentifier("rating0_0", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.0")) {
			// No branch exists between "0.0" and "1.0", so a rating such as "0.5" takes the
			// default image, the same one as "0.0".
			returnImage = context.getResources().getIdentifier("rating1_0", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.1")) {
			returnImage = context.getResources().getIdentifier("rating1_1", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.2")) {
			returnImage = context.getResources().getIdentifier("rating1_2", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.3")) {
			returnImage = context.getResources().getIdentifier("rating1_3", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.4")) {
			returnImage = context.getResources().getIdentifier("rating1_4", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.5")) {
			returnImage = context.getResources().getIdentifier("rating1_5", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.6")) {
			returnImage = context.getResources().getIdentifier("rating1_6", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.7")) {
			returnImage = context.getResources().getIdentifier("rating1_7", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.8")) {
			returnImage = context.getResources().getIdentifier("rating1_8", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("1.9")) {
			returnImage = context.getResources().getIdentifier("rating1_9", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.0")) {
			returnImage = context.getResources().getIdentifier("rating2_0", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.1")) {
			returnImage = context.getResources().getIdentifier("rating2_1", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.2")) {
			returnImage = context.getResources().getIdentifier("rating2_2", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.3")) {
			returnImage = context.getResources().getIdentifier("rating2_3", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.4")) {
			returnImage = context.getResources().getIdentifier("rating2_4", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.5")) {
			returnImage = context.getResources().getIdentifier("rating2_5", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.6")) {
			returnImage = context.getResources().getIdentifier("rating2_6", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.7")) {
			returnImage = context.getResources().getIdentifier("rating2_7", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.8")) {
			returnImage = context.getResources().getIdentifier("rating2_8", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("2.9")) {
			returnImage = context.getResources().getIdentifier("rating2_9", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.0")) {
			returnImage = context.getResources().getIdentifier("rating3_0", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.1")) {
			returnImage = context.getResources().getIdentifier("rating3_1", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.2")) {
			returnImage = context.getResources().getIdentifier("rating3_2", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.3")) {
			returnImage = context.getResources().getIdentifier("rating3_3", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.4")) {
			returnImage = context.getResources().getIdentifier("rating3_4", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.5")) {
			// The branches run in steps of 0.1 from "1.0" to "5.0", 41 strings, plus "0.0", so any
			// value written with exactly one decimal in that range has its own image.
			returnImage = context.getResources().getIdentifier("rating3_5", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.6")) {
			returnImage = context.getResources().getIdentifier("rating3_6", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.7")) {
			returnImage = context.getResources().getIdentifier("rating3_7", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.8")) {
			returnImage = context.getResources().getIdentifier("rating3_8", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("3.9")) {
			returnImage = context.getResources().getIdentifier("rating3_9", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.0")) {
			returnImage = context.getResources().getIdentifier("rating4_0", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.1")) {
			returnImage = context.getResources().getIdentifier("rating4_1", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.2")) {
			returnImage = context.getResources().getIdentifier("rating4_2", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.3")) {
			returnImage = context.getResources().getIdentifier("rating4_3", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.4")) {
			returnImage = context.getResources().getIdentifier("rating4_4", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.5")) {
			returnImage = context.getResources().getIdentifier("rating4_5", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.6")) {
			returnImage = context.getResources().getIdentifier("rating4_6", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.7")) {
			returnImage = context.getResources().getIdentifier("rating4_7", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.8")) {
			returnImage = context.getResources().getIdentifier("rating4_8", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("4.9")) {
			returnImage = context.getResources().getIdentifier("rating4_9", "drawable", context.getPackageName());
		} else if (rating.equalsIgnoreCase("5.0")) {
			// Top of the scale; "5.1" or anything higher reaches the default and shows the zero
			// image, not the five image.
			returnImage = context.getResources().getIdentifier("rating5_0", "drawable", context.getPackageName());
		} else {
			// Default for every unlisted string, including an unset rating and text such as "N/A":
			// the same drawable as "0.0".
			returnImage = context.getResources().getIdentifier("rating0_0", "drawable", context.getPackageName());
		}
		return returnImage;	
	}

	// BIND IMAGE
	public int bindCategoryImage(Context context) {
		// Stays 0 only if the named drawable is missing from the app; otherwise every category,
		// matched or not, yields an image because the last branch always assigns one.
		int defaultImageID = 0;
		// Whole-string, case-insensitive match: "concerts" or "CONCERTS" give cat_concert, but the
		// singular "Concert" does not and takes the default image.
		if (category.equalsIgnoreCase("Concerts")) {
			defaultImageID = context.getResources().getIdentifier("cat_concert","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Cultural")) {
			defaultImageID = context.getResources().getIdentifier("cat_cultural","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Shows")) {
			defaultImageID = context.getResources().getIdentifier("cat_shows","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Family & Kids")) {
			// Spaces and the ampersand are part of the value, so "Family and Kids" or
			// "Family&Kids" match nothing here and get the default; the same holds for "Bar &
			// Food" below.
			defaultImageID = context.getResources().getIdentifier("cat_family","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Bar & Food")) {
			defaultImageID = context.getResources().getIdentifier("cat_food","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Landmark")) {
			defaultImageID = context.getResources().getIdentifier("cat_landmark","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Outdoor")) {
			defaultImageID = context.getResources().getIdentifier("cat_outdoor","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Shopping")) {
			defaultImageID = context.getResources().getIdentifier("cat_shopping","drawable", context.getPackageName());
		} else if (category.equalsIgnoreCase("Sports")) {
			defaultImageID = context.getResources().getIdentifier("cat_sports","drawable", context.getPackageName());
		} else {
			// Unmatched categories get cat_cultural, the same image as "Cultural", so on screen an
			// unknown category cannot be told apart from a cultural one.
			defaultImageID = context.getResources().getIdentifier("cat_cultural","drawable", context.getPackageName());
		}
		return defaultImageID;
	}
	
	// BIND CATEGORY/TYPE IMAGE
	public int bindImage(Context context) {
		// Starts at 0 and stays there if the chosen name has no drawable, or if the category test
		// near the end is the branch taken, since that branch assigns nothing.
		int defaultImageID = 0;
		// Coupon items are handled before type, so a coupon zoo shows a discount image, not a zoo
		// image. Within the group the flags rank favorite, then checkedIn, then wishlist:
		// hasCoupon "True" with isFavorite and checkedIn both "True" gives discount_favorite.
		if (hasCoupon.equalsIgnoreCase("True") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("discount_favorite","drawable", context.getPackageName());
		} else if (hasCoupon.equalsIgnoreCase("True") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("discount_count","drawable", context.getPackageName());
		} else if (hasCoupon.equalsIgnoreCase("True") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("discount_wishlist","drawable", context.getPackageName());
		} else if (hasCoupon.equalsIgnoreCase("True")) {
			// A coupon item with none of the three flags set gets the plain discount image,
			// whatever its type.
			defaultImageID = context.getResources().getIdentifier("discount","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Park") && isFavorite.equalsIgnoreCase("True")) {
			// Type "Park" uses the amusement drawables while "NaturePark" below uses park;
			// drawable names do not follow the type text, so each mapping has to be read from its
			// own branch when adding or renaming images.
			defaultImageID = context.getResources().getIdentifier("amusement_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Park") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("amusement_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Park") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("amusement_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Park")) {
			defaultImageID = context.getResources().getIdentifier("amusement","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("NaturePark") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("park_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("NaturePark") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("park_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("NaturePark") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("park_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("NaturePark")) {
			defaultImageID = context.getResources().getIdentifier("park","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Zoo") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("zoo_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Zoo") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("zoo_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Zoo") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("zoo_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Zoo")) {
			defaultImageID = context.getResources().getIdentifier("zoo","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FEC") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("fec_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FEC") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("fec_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FEC") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("fec_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FEC")) {
			defaultImageID = context.getResources().getIdentifier("fec","drawable", context.getPackageName());
		} else	if (type.equalsIgnoreCase("Water") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("waterpark_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Water") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("waterpark_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Water") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("waterpark_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Water")) {
			defaultImageID = context.getResources().getIdentifier("waterpark","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Museum") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID =context.getResources().getIdentifier("museum_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Museum") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("museum_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Museum") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("museum_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Museum")) {
			defaultImageID = context.getResources().getIdentifier("museum","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("General") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("general_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("General") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("general_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("General") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("general_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("General")) {
			defaultImageID = context.getResources().getIdentifier("general","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Monument") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("monument_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Monument") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("monument_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Monument") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("monument_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Monument")) {
			defaultImageID = context.getResources().getIdentifier("monument","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Historical") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("history_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Historical") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("history_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Historical") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("history_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Historical")) {
			defaultImageID = context.getResources().getIdentifier("history","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Botanical") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("botanical_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Botanical") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("botanical_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Botanical") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("botanical_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Botanical")) {
			defaultImageID = context.getResources().getIdentifier("botanical","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ecotourism") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("eco_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ecotourism") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("eco_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ecotourism") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("eco_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ecotourism")) {
			defaultImageID = context.getResources().getIdentifier("eco","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Tour") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("tour_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Tour") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("tour_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Tour") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("tour_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Tour")) {
			defaultImageID = context.getResources().getIdentifier("tour","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Event") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("event_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Event") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("event_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Event") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("event_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Event")) {
			defaultImageID = context.getResources().getIdentifier("event","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Architecture") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("arch_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Architecture") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("arch_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Architecture") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("arch_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Architecture")) {
			defaultImageID = context.getResources().getIdentifier("arch","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Art") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("art_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Art") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("art_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Art") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("art_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Art")) {
			defaultImageID = context.getResources().getIdentifier("art","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Beach") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("beach_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Beach") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("beach_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Beach") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("beach_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Beach")) {
			defaultImageID = context.getResources().getIdentifier("beach","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bowling") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bowling_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bowling") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bowling_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bowling") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bowling_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bowling")) {
			defaultImageID = context.getResources().getIdentifier("bowling","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ski") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("ski_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ski") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("ski_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ski") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("ski_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ski")) {
			defaultImageID = context.getResources().getIdentifier("ski","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RollerRink") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("rollerrink_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RollerRink") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("rollerrink_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RollerRink") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("rollerrink_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RollerRink")) {
			defaultImageID = context.getResources().getIdentifier("rollerrink","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("IceRink") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("ice_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("IceRink") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("ice_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("IceRink") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("ice_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("IceRink")) {
			defaultImageID = context.getResources().getIdentifier("ice","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Golf") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("golf_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Golf") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("golf_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Golf") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("golf_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Golf")) {
			defaultImageID = context.getResources().getIdentifier("golf","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Vineyard") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("vineyard_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Vineyard") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("vineyard_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Vineyard") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("vineyard_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Vineyard")) {
			defaultImageID = context.getResources().getIdentifier("vineyard","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Paintball") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("paintball_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Paintball") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("paintball_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Paintball") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("paintball_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Paintball")) {
			defaultImageID = context.getResources().getIdentifier("paintball","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bar") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bar_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bar") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bar_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bar") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bar_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bar")) {
			defaultImageID = context.getResources().getIdentifier("bar","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Store") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("store_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Store") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("store_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Store") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("store_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Store")) {
			defaultImageID = context.getResources().getIdentifier("store","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restaurant") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("restaurant_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restaurant") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("restaurant_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restaurant") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("restaurant_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restaurant")) {
			defaultImageID = context.getResources().getIdentifier("restaurant","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("MovieTheater") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("movie_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("MovieTheater") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("movie_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("MovieTheater") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("movie_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("MovieTheater")) {
			defaultImageID = context.getResources().getIdentifier("movie","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Theater") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("theater_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Theater") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("theater_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Theater") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("theater_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Theater")) {
			defaultImageID = context.getResources().getIdentifier("theater","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("SkyDiving") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("skydive_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("SkyDiving") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("skydive_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("SkyDiving") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("skydive_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("SkyDiving")) {
			defaultImageID = context.getResources().getIdentifier("skydive","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("WWRafting") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("raft_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("WWRafting") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("raft_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("WWRafting") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("raft_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("WWRafting")) {
			defaultImageID = context.getResources().getIdentifier("raft","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RaceTrack") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("racetrack_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RaceTrack") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("racetrack_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RaceTrack") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID =context.getResources().getIdentifier("racetrack_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("RaceTrack")) {
			defaultImageID =context.getResources().getIdentifier("racetrack","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Casino") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("casino_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Casino") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("casino_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Casino") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("casino_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Casino")) {
			defaultImageID = context.getResources().getIdentifier("casino","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ComedyClub") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("comedy_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ComedyClub") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("comedy_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ComedyClub") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("comedy_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ComedyClub")) {
			defaultImageID = context.getResources().getIdentifier("comedy","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Convention") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("convention_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Convention") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("convention_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Convention") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("convention_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Convention")) {
			defaultImageID = context.getResources().getIdentifier("convention","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Fairground") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("fairground_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Fairground") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("fairground_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Fairground") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("fairground_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Fairground")) {
			defaultImageID = context.getResources().getIdentifier("fairground","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Hotel") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("hotel_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Hotel") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("hotel_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Hotel") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("hotel_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Hotel")) {
			defaultImageID = context.getResources().getIdentifier("hotel","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Mall") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("mall_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Mall") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("mall_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Mall") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("mall_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Mall")) {
			defaultImageID = context.getResources().getIdentifier("mall","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("nightclub") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("nightclub_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("nightclub") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("nightclub_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("nightclub") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("nightclub_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("nightclub")) {
			defaultImageID = context.getResources().getIdentifier("nightclub","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Sightseeing") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("sightseeing_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Sightseeing") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("sightseeing_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Sightseeing") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("sightseeing_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Sightseeing")) {
			defaultImageID = context.getResources().getIdentifier("sightseeing","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Stadium") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("stadium_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Stadium") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("stadium_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Stadium") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("stadium_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Stadium")) {
			defaultImageID = context.getResources().getIdentifier("stadium","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Coaster") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("coaster_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Coaster") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("coaster_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Coaster") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("coaster_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Coaster")) {
			defaultImageID = context.getResources().getIdentifier("coaster","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ride") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("rides_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ride") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("rides_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ride") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("rides_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ride")) {
			defaultImageID = context.getResources().getIdentifier("rides","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Show") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("shows_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Show") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("shows_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Show") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("shows_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Show")) {
			defaultImageID = context.getResources().getIdentifier("shows","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Shop") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("food_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Shop") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("food_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Shop") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("food_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Shop")) {
			defaultImageID = context.getResources().getIdentifier("food","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("POI") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("blank_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("POI") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("blank_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("POI") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("blank_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("POI")) {
			defaultImageID = context.getResources().getIdentifier("blank","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Parking") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("parking_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Parking") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("parking_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Parking") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("parking_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Parking")) {
			defaultImageID = context.getResources().getIdentifier("parking","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Cones") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("cones_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Cones") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("cones_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Cones") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("cones_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Cones")) {
			defaultImageID = context.getResources().getIdentifier("cones","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FirstAid") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("firstaid_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FirstAid") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("firstaid_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FirstAid") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("firstaid_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("FirstAid")) {
			defaultImageID = context.getResources().getIdentifier("firstaid","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restrooms") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("restroom_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restrooms") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("restroom_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restrooms") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("restroom_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Restrooms")) {
			defaultImageID = context.getResources().getIdentifier("restroom","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Community") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("community_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Community") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("community_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Community") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("community_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Community")) {
			defaultImageID = context.getResources().getIdentifier("community","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("concert") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("concert_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("concert") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("concert_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("concert") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("concert_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("concert")) {
			defaultImageID = context.getResources().getIdentifier("concert","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Canoe") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("canoe_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Canoe") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("canoe_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Canoe") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("canoe_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Canoe")) {
			defaultImageID = context.getResources().getIdentifier("canoe","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ScavengerHunt") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("scavengerhunt_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ScavengerHunt")) {
			defaultImageID = context.getResources().getIdentifier("scavengerhunt","drawable", context.getPackageName());
			
		} else if (type.equalsIgnoreCase("ScavengerHunt")) {
			defaultImageID = context.getResources().getIdentifier("scavengerhunt","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("ScavengerHunt")) {
			defaultImageID = context.getResources().getIdentifier("scavengerhunt","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bike") && isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bike_favorite","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bike") && checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bike_count","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bike") && isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("bike_wishlist","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Bike")) {
			defaultImageID = context.getResources().getIdentifier("bike","drawable", context.getPackageName());
			
		} else if (type.equalsIgnoreCase("Suggestion")) {
			defaultImageID = context.getResources().getIdentifier("","drawable", context.getPackageName());
			
		} else if (type.equalsIgnoreCase("Bus")) {
			defaultImageID = context.getResources().getIdentifier("bus","drawable", context.getPackageName());
			
		} else if (type.equalsIgnoreCase("Cable Car")) {
			defaultImageID = context.getResources().getIdentifier("cablecar","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Ferry")) {
			defaultImageID = context.getResources().getIdentifier("ferry","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Funicular")) {
			defaultImageID = context.getResources().getIdentifier("funicular","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Gondola")) {
			defaultImageID = context.getResources().getIdentifier("gondola","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Rail")) {
			defaultImageID = context.getResources().getIdentifier("rail","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Subway")) {
			defaultImageID = context.getResources().getIdentifier("subway","drawable", context.getPackageName());
		} else if (type.equalsIgnoreCase("Tram")) {
			defaultImageID = context.getResources().getIdentifier("tram","drawable", context.getPackageName());
			
		} else if (category.equalsIgnoreCase("Suggestion")) {
		} else if (isFavorite.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("blank_favorite","drawable", context.getPackageName());
		} else if (checkedIn.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("blank_count","drawable", context.getPackageName());
		} else if (isWishList.equalsIgnoreCase("True")) {
			defaultImageID = context.getResources().getIdentifier("blank_wishlist","drawable", context.getPackageName());
		} else {
			// An item whose type matches nothing and has no flag set gets the plain blank
			// drawable, the same image as an unflagged "POI".
			defaultImageID = context.getResources().getIdentifier("blank","drawable", context.getPackageName());
		}
		return defaultImageID;
	}
}
