/*
 * Answers location questions for the app and starts location lookups through the fused location
 * provider. isGPSEnabled and isGPSAllowedInBackground read system settings and permissions and
 * return at once. triggerLocationRequest and getLastKnownLocation return immediately and report
 * later on the main thread. triggerLocationRequest reports by toast through MyApplication.
 * getLastKnownLocation reports only through the ILastPositionDeterminedListener, by
 * permissionDenied, lastPositionDetermined with a LatLng, or error. The object holds no state
 * apart from its log tag, so the methods can be called in any order.
 */
package com.obvevex.photos_uploader.helper

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.obvevex.photos_uploader.MyApplication
import com.obvevex.photos_uploader.R
import com.obvevex.photos_uploader.helper.gps.ILastPositionDeterminedListener

object GPSHelper {
    private const val TAG = "GPSHelper"

    /**

     * @return true, if GPS module is enabled in the phone (or, if there is no GPS module,
     * the network or passive provider is enabled); false, if it is not enabled;

     * null, if no location service is found on the system
     */
    @JvmStatic
    fun isGPSEnabled(context: Context): Boolean? {
        Log.d(TAG, "Checking if GPS is enabled...")
        // A null system service is the third possible outcome of this method: no decision can be
        // made, so null is returned instead of a boolean.
        val locationServices = context.getSystemService(Context.LOCATION_SERVICE)
        if (locationServices == null) {
            Log.d(TAG, "NO location services found")
            return null
        } else {
            Log.d(TAG, "Location services found")
        }
        val contentResolver = context.contentResolver
        val packageManager = context.packageManager
        val locationManager = locationServices as LocationManager
        //API 28 offers isLocationEnabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!locationManager.isLocationEnabled) {
                //All location providers are disabled
                Log.d(TAG, "Location services are DISABLED")
                return false
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Before P the switch is read from the secure settings, and an absent setting defaults
            // to LOCATION_MODE_OFF, so it counts as disabled.
            val locationMode: Int = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                Log.d(TAG, "Location services are DISABLED (PRE P)")
                return false
            }
        }
        // With a GPS module only the GPS provider counts, so network location on with GPS off
        // gives false. Without a module, either the network or the passive provider is enough.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            //Has GPS feature (module)
            Log.d(TAG, "HAS GPS module")
            return if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                //GPS provider is enabled
                Log.d(TAG, "GPS IS ENABLED")
                true
            } else {
                //GPS provider is disabled
                Log.d(TAG, "GPS IS DISABLED")
                false
            }
        } else {
            //Has NO GPS feature (module)
            Log.d(TAG, "HAS NO GPS module")
            return if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                //Providers are enabled
                Log.d(TAG, "OTHER PROVIDER IS ENABLED")
                true
            } else {
                //Providers are disabled
                Log.d(TAG, "OTHER PROVIDER IS DISABLED")
                false
            }
        }
    }

    @JvmStatic
    fun isGPSAllowedInBackground(context: Context?): Boolean {
        var result = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                result = false
            } else {
                result = true
            }
        } else {
            result = true /* no permission required */
        }

        Log.d(TAG, String.format("GPS in background allowed: %s", result))
        return result
    }

    @SuppressLint("MissingPermission")
    fun triggerLocationRequest(context: Context) {
        Log.d(TAG, "Triggering location request...")
        // Either fine or coarse permission is enough. With neither, the method returns silently
        // and the caller gets no signal.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        // High accuracy with a 200 ms interval and 20 ms fastest interval asks for a fresh fix as
        // soon as possible; only the first one is used.
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 200
        locationRequest.fastestInterval = 20
        // The callback unregisters itself after its first result, so each call toasts at most once
        // and then stops updates. Results arrive on the main looper, so toasting from the callback
        // needs no thread switch.
        val callback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                Log.d(TAG, String.format("Got a live location: %s", locationResult))
                if (locationResult != null) {
                    MyApplication.toastSomethingShort(R.string.got_location, "info")
                } else {
                    MyApplication.toastSomethingShort("Unknown last location", "error")
                }
                fusedLocationClient.removeLocationUpdates(this)
            }
        }
        fusedLocationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
    }

    fun getLastKnownLocation(context: Context, lastPositionDeterminedListener: ILastPositionDeterminedListener) {
        Log.d(TAG, "Getting last known location...")
        try {
            // Same either-permission rule as triggerLocationRequest, but here the caller is told
            // through permissionDenied.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                lastPositionDeterminedListener.permissionDenied()
                return
            }

            try {
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
                // lastLocation returns the provider's cached fix without requesting a new one. It
                // is null when nothing is cached, which is reported as an error, not as a
                // position. The task completes by exactly one of success, failure or cancellation,
                // so the listener gets one callback per call.
                fusedLocationClient.lastLocation
                        .addOnSuccessListener(object : OnSuccessListener<android.location.Location> {
                            override fun onSuccess(location: android.location.Location?) {
                                if (location != null) {
                                    Log.d(TAG, "Got a last known location")
                                    // Logic to handle location object
                                    lastPositionDeterminedListener.lastPositionDetermined(LatLng(location.latitude, location.longitude))
                                } else {
                                    lastPositionDeterminedListener.error(Exception("Unknown last location"))
                                }
                            }
                        })
                        .addOnFailureListener(object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                lastPositionDeterminedListener.error(e)
                            }
                        })
                        .addOnCanceledListener(object : OnCanceledListener {
                            override fun onCanceled() {
                                lastPositionDeterminedListener.error(Exception("Canceled"))
                            }
                        })

            } catch (e: Exception) {
                lastPositionDeterminedListener.error(e)
            }
        } catch (e: Exception) {
            lastPositionDeterminedListener.error(e)
        }
    }
}
