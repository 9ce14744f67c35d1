// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common; Play services is a host
// service that is not here): the result codes of the availability check.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
