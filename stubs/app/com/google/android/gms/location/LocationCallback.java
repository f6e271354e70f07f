// Stand-in for Google Play services' fused location client (no Play services here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
