// Stand-in for Google Play services on machines without them.
package com.google.android.gms.analytics;

public class Tracker {
}
