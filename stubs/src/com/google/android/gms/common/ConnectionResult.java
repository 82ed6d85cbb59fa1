// Stand-in for Google Play services' result codes: Play services is a program on the device, which
// Robolectric lacks.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
