// Stand-in for Google Play services on machines without them.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
