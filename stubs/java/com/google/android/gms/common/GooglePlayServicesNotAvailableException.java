// Stand-in for Google Play services on machines without them.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
