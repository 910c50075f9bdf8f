/*
 * Wraps one venue's server description for the host app and holds the listing HTML and content
 * options loaded for it. It also holds whether the user dismissed the venue and whether its tip
 * was recorded. Content comes from WebContentLoader through preloadListing, or from a TurboUpdater
 * started by listenForUpdates, which can also change the name. cleanupListing and stopUpdates
 * release that content and the updater again. The HTML, the options and the updater are guarded by
 * the instance lock, and equality follows only the venue identifier.
 */
package com.pelvera.internal;

import com.pelvera.LocationContext;

import java.util.Map;

/**
 * A venue as the host sees it: its description, listing content and live updates.
 */
class LocationContextImpl implements LocationContext {

    private final VenueResponse.VenueInfo mVenue;
    /**
     * Starts as the venue's name and may be replaced by a TurboUpdater update; the VenueInfo
     * itself is left as it is.
     */
    private String mName;
    private String mHtml;
    private Map<String, String> mContentOptions;
    private boolean mDismissedByUser;
    private boolean mRecordedTipShown;
    private TurboUpdater mUpdater;

    LocationContextImpl(VenueResponse.VenueInfo venue) {
        mVenue = venue;
        mName = venue.name;
    }

    @Override
    public String getIdentifier() {
        return mVenue.identifier;
    }

    String getName() {
        return mName;
    }

    String getContentUrl() {
        return mVenue.contentUrl;
    }

    synchronized String getHtml() {
        return mHtml;
    }

    synchronized void setHtml(String html) {
        mHtml = html;
    }

    synchronized void setContentOptions(Map<String, String> contentOptions) {
        mContentOptions = contentOptions;
    }

    /**
     * A new wrapper on the same venue with empty HTML, options, flags and updater; equals still
     * matches it to this one.
     */
    LocationContextImpl copyWithoutContent() {
        return new LocationContextImpl(mVenue);
    }

    /**
     * Loads the listing's content if it is not here yet.
     */
    void preloadListing() {
        // A failed load leaves the HTML null, so a later call tries again.
        if (getHtml() == null) {
            WebContentLoader.getInstance().load(getContentUrl(), new WebContentLoader.Callback() {
                @Override
                public void loaded(String html, Map<String, String> contentOptions) {
                    setHtml(html);
                    setContentOptions(contentOptions);
                }

                @Override
                public void error(Exception e) {
                }
            });
        }
    }

    /**
     * Drops the content once the user has left the venue; it stays in WebContentLoader's cache.
     */
    synchronized void cleanupListing() {
        mHtml = null;
        mContentOptions = null;
    }

    boolean isDismissedByUser() {
        return mDismissedByUser;
    }

    void setDismissedByUser(boolean dismissedByUser) {
        mDismissedByUser = dismissedByUser;
    }

    boolean hasRecordedTipShown() {
        return mRecordedTipShown;
    }

    void recordedTipShown() {
        mRecordedTipShown = true;
    }

    synchronized void listenForUpdates() {
        // Starts at most one updater, and only when the venue has a non-empty update URL; later
        // calls do nothing until stopUpdates clears it.
        if (mUpdater == null && mVenue.updateUrl != null && !mVenue.updateUrl.isEmpty()) {
            mUpdater = new TurboUpdater(mVenue.updateUrl, new TurboUpdater.Callback() {
                @Override
                public void onUpdate(String html, Map<String, String> contentOptions, VenueResponse.VenueInfo venueDescription) {
                    if (html != null) {
                        setHtml(html);
                        setContentOptions(contentOptions);
                        // The loader's cache is updated too, so content loaded again after
                        // cleanupListing matches the update.
                        WebContentLoader.getInstance().updateCache(getContentUrl(), html, contentOptions);
                    }
                    if (venueDescription != null && venueDescription.name != null) {
                        mName = venueDescription.name;
                    }
                }
            });
            mUpdater.start();
        }
    }

    synchronized void stopUpdates() {
        if (mUpdater != null) {
            mUpdater.stop();
            mUpdater = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two contexts whose identifiers are both null are never equal, even though hashCode gives
        // both of them 0.
        return o instanceof LocationContextImpl && getIdentifier() != null
                && getIdentifier().equals(((LocationContextImpl) o).getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier() == null ? 0 : getIdentifier().hashCode();
    }

    @Override
    public String toString() {
        return "LocationContext[" + getIdentifier() + " " + mName + "]";
    }
}
